// Stand-in for Jade's theme helper: the one active theme.
package snownee.jade.api.theme;

public interface IThemeHelper {
  Theme THEME = new Theme();

  static IThemeHelper get() {
    return () -> THEME;
  }

  Theme theme();
}
