/*
 * Callback with a primary and a secondary action, neither taking arguments.
 */
package app.plan;

public interface TaskActionListener {
    void onPrimary();
    void onSecondary();
}
