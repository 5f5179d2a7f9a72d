/*
 * Exposes view IDs from the generated R class as public int constants under the same names, so
 * views in the layouts can be looked up through this class, for example with findViewById.
 */
package ads.sdk;

public final class ViewIds {

    public static final int containter = R.id.containter;
    public static final int content = R.id.content;
    public static final int title = R.id.title;
    public static final int details = R.id.details;
    public static final int reviews_count = R.id.reviews_count;
    public static final int icon = R.id.icon;
    public static final int download_button = R.id.download_button;
    public static final int webView = R.id.webView;
    public static final int duration_text = R.id.duration_text;
    public static final int image = R.id.image;
    public static final int video = R.id.video;
    public static final int progress = R.id.progress;
    public static final int exit_button = R.id.exit_button;

}
