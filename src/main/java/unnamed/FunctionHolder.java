/*
 * Wraps a Callback as a TextRef. Two holders compare equal when Equality.equal matches their
 * wrapped references, and hashCode uses the callback's hash, so it throws NullPointerException if
 * the callback is null.
 */
package unnamed;

public final class FunctionHolder implements TextRefSource {
   public final Callback function;
   
   public FunctionHolder(final Callback function) {
      this.function = function;
   }

   @Override
   public final TextRef getRef() {
      return this.function;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof FunctionHolder) {
         TextRef ref = ((TextRefSource) other).getRef();
         return Equality.equal(this.function, ref);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.function.hashCode();
   }
}
