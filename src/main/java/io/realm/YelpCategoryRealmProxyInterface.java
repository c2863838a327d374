/*
 * Get and set contract for a stored category's alias and title strings.
 */
package io.realm;

public interface YelpCategoryRealmProxyInterface {
    public String realmGet$alias();
    public void realmSet$alias(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
}
