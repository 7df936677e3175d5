/*
 * A dm0 subtype that adds no members of its own; UnsupportedHandler implements it.
 */
package unnamed;

public interface ErrorHandler extends dm0 {}
