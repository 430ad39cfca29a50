/*
 * Exposes the app icon's drawable resource id as a constant.
 */
package app.resources;

public abstract class ResourceIds {
  public static final int drawableId = R.drawable.app_icon;
}
