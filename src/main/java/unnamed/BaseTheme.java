/*
 * Abstract ModifierNode and ThemeContract base sharing one MaterialThemeHelper(13) instance.
 */
package unnamed;

public abstract class BaseTheme extends ModifierNode implements ThemeContract {

    public static final MaterialThemeHelper DefaultTextStyle =
        new MaterialThemeHelper(13);
}
