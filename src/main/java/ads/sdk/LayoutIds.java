/*
 * Exposes layout resource IDs from the generated R class as public int constants, so other code
 * can refer to these layouts through this class under the same names.
 */
package ads.sdk;

public final class LayoutIds {

    /**
     * Button and custom card layouts come first, then the activity layouts, then the fragment
     * layouts.
     */
    public static final int com_adgem_close_button = R.layout.com_adgem_close_button;
    public static final int com_adgem_skip_button = R.layout.com_adgem_skip_button;
    public static final int com_adgem_custom_card_part1 = R.layout.com_adgem_custom_card_part1;
    public static final int com_adgem_custom_card_part2 = R.layout.com_adgem_custom_card_part2;

    public static final int com_adgem_activity_ad_end = R.layout.com_adgem_activity_ad_end;
    public static final int com_adgem_activity_video_ad = R.layout.com_adgem_activity_video_ad;
    public static final int com_adgem_activity_web_view_ad = R.layout.com_adgem_activity_web_view_ad;

    public static final int com_adgem_fragment_ad_end_custom_card = R.layout.com_adgem_fragment_ad_end_custom_card;
    public static final int com_adgem_fragment_ad_end_image = R.layout.com_adgem_fragment_ad_end_image;

}
