/*
 * Base screen type with three empty nested subtypes: home, settings and detail.
 */
package app.events;

public class Screen {

    public static class HomeScreen extends Screen {

    }

    public static class SettingsScreen extends Screen {

    }

    public static class DetailScreen extends Screen {
    }
}
