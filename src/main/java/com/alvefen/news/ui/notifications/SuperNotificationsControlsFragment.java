/*
 * Builds a notification-settings screen: segments shown as a header row followed by their
 * sub-segment rows, plus an "all" checkbox. Each accepted tap keeps three things in step: the
 * checkbox drawable, a boolean in the default SharedPreferences, and a tag on the UAirship push
 * channel. onCreateView reads the stored master switch and calls setupSegments, which inflates the
 * rows and attaches listeners. Those listeners fan out to selectAllSubTags, deSelectAllSubTags,
 * areAllChecked, setAllChecked and setSegmentsAllCheckboxes. Header state is stored under tag +
 * "_head" and sub-segment state under the bare tag, and a missing key reads as checked.
 */
package com.alvefen.news.ui.notifications;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.manager.DarkModeManager;
import com.alvefen.news.network.entity.config.SegmentsModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

public class SuperNotificationsControlsFragment extends Fragment {

    /**
     * Shared scratch field written by the setup loop, the sub-segment listener,
     * setSegmentsAllCheckboxes and the select/deselect loops; each writer sets it before use, so
     * it only holds the last tag handled.
     */
    protected String tag;
    /**
     * Read once in onCreateView (default true) and used only to pick normal or disabled drawables;
     * click handlers re-read the preference itself to decide whether to act.
     */
    protected boolean allowNotificationsOn;
    /**
     * Kept as a field, so after setup it equals segmentList.size(); listeners capture the local
     * copy index instead.
     */
    protected int segIndex;

    /**
     * One row per header and per sub-segment in display order, indexed like allTagsList and
     * isHeader. Segments A (2 items) and B (1 item) give rows [A, A1, A2, B, B1].
     */
    protected List<RelativeLayout> segmentItemsUI;

    /**
     * Tags this screen has turned on; setSegmentsUA re-adds exactly these. Recreated empty by each
     * setup, so it starts without the tags already stored as checked.
     */
    protected ArrayList<String> segmentTags;
    /**
     * Header and sub-segment tags interleaved exactly like the rows, so a tag's position here is
     * its row's position in segmentItemsUI.
     */
    protected ArrayList<String> allTagsList;
    protected ArrayList<Boolean> isHeader;

    protected final String ALL_CHECKBOX_PREF = "all_checkbox_pref";
    /**
     * Only read by this class; while it is false every click handler does nothing and checkboxes
     * use the disabled drawables.
     */
    protected final String ALLOW_NOTIFICATIONS_PREF = "allow_notifications_pref";
    protected SharedPreferences preferences;
    /**
     * One editor reused for every write; each put is followed by commit(), which writes
     * synchronously.
     */
    protected SharedPreferences.Editor editor;

    protected SegmentsModel segmentsModel;
    protected List<SegmentsModel.Segment> segmentList;
    protected LinearLayout segmentsListLayout;
    protected TextView allText;
    protected View allCheckBox;

    /**
     * The same Drawable instance is set on many views, so a color filter set in
     * changeBackgroundOnCheckbox applies to every checkbox currently showing that instance.
     */
    protected Drawable checkboxOn;
    protected Drawable checkboxOff;
    protected Drawable checkboxOnDisabled;
    protected Drawable checkboxOffDisabled;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Loads the four drawables that changeBackgroundOnCheckbox reads, before onCreateView
        // draws any checkbox.
        initCheckboxViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_onboarding_settings_layout, container, false);
        segmentsListLayout = view.findViewById(R.id.segments_list);
        allText = view.findViewById(R.id.all_text);
        allCheckBox = view.findViewById(R.id.all_checkbox);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        allowNotificationsOn = preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true);

        // Row layouts are passed in; setupSegments inflates one header layout per segment and one
        // sub-segment layout per item.
        setupSegments(inflater, R.layout.onboarding_alerts_notification_segment, R.layout.onboarding_alerts_subsegment);

        return view;
    }

    protected void setupSegments(LayoutInflater inflater, int segmentItemLayout, int subSegmentLayout) {
        segmentsModel = ConfigurationManager.getInstance().getSegmentsModel();
        // With a null or empty model no rows are built and the lists stay null; the "all" listener
        // below is still attached, and the methods it reaches guard against those nulls.
        if (segmentsModel != null && segmentsModel.getSegments().size() > 0) {
            segmentItemsUI = new ArrayList<>();
            segmentTags = new ArrayList<>();
            allTagsList = new ArrayList<>();
            isHeader = new ArrayList<>();

            segmentList = segmentsModel.getSegments();
            for (segIndex = 0; segIndex < segmentList.size(); segIndex++) {
                // Inflated without a parent and added to segmentsListLayout only after its
                // listener is set.
                final RelativeLayout v = (RelativeLayout) inflater.inflate(segmentItemLayout, null);
                final TextView segmentTitle = v.findViewById(R.id.segment_title);
                segmentTitle.setText(
                        segmentList.get(segIndex).getTitle());

                segmentItemsUI.add(v);
                isHeader.add(true);


                final View checkBox = v.findViewById(R.id.segment_checkbox);
                // Initial header state comes from the "_head" key, defaulting to checked.
                changeBackgroundOnCheckbox(checkBox, preferences.getBoolean(segmentList.get(segIndex).getTag() + "_head", true), allowNotificationsOn);

                // Final copy for the listeners, since the segIndex field keeps changing as the
                // loop runs.
                final int index = segIndex;

                final String headTag = segmentList.get(segIndex).getTag();
                allTagsList.add(headTag);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true)) {
                            // checked is the stored old state; the new state is always !checked.
                            Boolean checked = preferences.getBoolean(headTag + "_head", true);
                            changeBackgroundOnCheckbox(checkBox, !checked, allowNotificationsOn);

                            editor.putBoolean(headTag + "_head", !checked).commit();

                            if (!checked) {
                                if (!segmentTags.contains(headTag)) segmentTags.add(headTag);
                                addTagUA(headTag);
                                // Ticking a header ticks all its sub-segments, e.g. header A with
                                // 2 items updates rows 1 and 2.
                                selectAllSubTags(index, segmentList.get(index).getItems().size());

                                // Checks the "_head" key of every segment; only when all are true
                                // does the "all" checkbox turn on.
                                if (areAllChecked(true, segmentList)) {
                                    changeBackgroundOnCheckbox(allCheckBox, true, allowNotificationsOn);
                                    setAllChecked(true);
                                }
                            } else {
                                // Unticking a header unticks its sub-segments and always clears
                                // the "all" checkbox.
                                if (segmentTags.contains(headTag)) segmentTags.remove(headTag);
                                removeTagUA(headTag);
                                UAirship.shared().getChannel().getTags();
                                deSelectAllSubTags(index, segmentList.get(index).getItems().size());
                                setAllChecked(false);
                                changeBackgroundOnCheckbox(allCheckBox, false, allowNotificationsOn);
                            }
                        }
                    }
                });
                segmentsListLayout.addView(v);
                // Sub-segment rows are added right after their header, the layout selectAllSubTags
                // and deSelectAllSubTags depend on.
                for (int j = 0; j < segmentList.get(segIndex).getItems().size(); j++) {
                    final RelativeLayout item = (RelativeLayout) inflater.inflate(subSegmentLayout, null);
                    final TextView subSegmentTitle = item.findViewById(R.id.segment_title);
                    subSegmentTitle.setText(segmentList.get(segIndex).getItems().get(j).getTitle());

                    segmentItemsUI.add(item);
                    isHeader.add(false);

                    final int subIndex = j;

                    final View subCheckBox = item.findViewById(R.id.segment_checkbox);
                    changeBackgroundOnCheckbox(subCheckBox, preferences.getBoolean(segmentList.get(segIndex).getItems().get(j).getTag(), true), allowNotificationsOn);

                    tag = segmentList.get(segIndex).getItems().get(j).getTag();
                    allTagsList.add(tag);

                    subCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true)) {
                                // Re-derived from the captured indices because the shared tag
                                // field may hold another row's tag by now.
                                tag = segmentList.get(index).getItems().get(subIndex).getTag();
                                Boolean checked = preferences.getBoolean(tag, true);
                                changeBackgroundOnCheckbox(subCheckBox, !checked, allowNotificationsOn);

                                editor.putBoolean(tag, !checked).commit();

                                if (!checked) {
                                    if (!segmentTags.contains(tag)) {
                                        segmentTags.add(tag);
                                    }

                                    addTagUA(tag);
                                    // A header is marked checked, and its tag added, only once
                                    // every one of its sub-segments is checked.
                                    if (areAllChecked(false, segmentList.get(index).getItems())) {
                                        changeBackgroundOnCheckbox(checkBox, true, allowNotificationsOn);
                                        editor.putBoolean(headTag + "_head", true).commit();
                                        if (!segmentTags.contains(headTag)) segmentTags.add(headTag);
                                        addTagUA(headTag);
                                    }

                                    // Ticking a sub-segment can complete both its header and every
                                    // header at once.
                                    if (areAllChecked(true, segmentList)) {
                                        changeBackgroundOnCheckbox(allCheckBox, true, allowNotificationsOn);
                                        setAllChecked(true);
                                    }

                                } else {
                                    // Unchecking any single sub-segment clears both its header
                                    // (row, stored state and tag) and the "all" checkbox.
                                    if (segmentTags.contains(tag))
                                        segmentTags.remove(tag);
                                    removeTagUA(tag);
                                    // List.remove(Object) returns false when the header tag is
                                    // absent, so no contains check is needed here.
                                    segmentTags.remove(headTag);
                                    removeTagUA(headTag);
                                    setAllChecked(false);
                                    changeBackgroundOnCheckbox(allCheckBox, false, allowNotificationsOn);
                                    changeBackgroundOnCheckbox(checkBox, false, allowNotificationsOn);
                                    // Stored under the header's key so the header shows unticked
                                    // after the screen is rebuilt.
                                    editor.putBoolean(segmentList.get(index).getTag() + "_head", false).commit();
                                }

                            }
                        }
                    });
                    segmentsListLayout.addView(item);
                }
            }
            UAirship.shared().getChannel().getTags();
        }


        // Attached even when no segments were built.
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true)) {

                    // Toggles ALL_CHECKBOX_PREF, which also defaults to true.
                    Boolean checked = preferences.getBoolean(ALL_CHECKBOX_PREF, true);
                    changeBackgroundOnCheckbox(allCheckBox, !checked, allowNotificationsOn);

                    // Text color follows the master-switch value read at view creation.
                    changeTextColor(allText, allowNotificationsOn);

                    setAllChecked(!checked);
                    setSegmentsAllCheckboxes(!checked);
                }
            }
        });

    }

    /**
     * Sets every row to selectAll. Because allTagsList does not say which rows are headers, each
     * row writes both its bare key and its "_head" key: header A writes "A" and "A_head", item A1
     * writes "A1" and "A1_head".
     */
    private void setSegmentsAllCheckboxes(boolean selectAll) {

        if (segmentsModel != null && segmentItemsUI != null && segmentList != null && selectAll) {
            for (int i = 0; i < segmentItemsUI.size(); i++) {
                View segmentCheckbox = segmentItemsUI.get(i).findViewById(R.id.segment_checkbox);
                changeBackgroundOnCheckbox(segmentCheckbox, true, allowNotificationsOn);

                tag = allTagsList.get(i);
                // Adds to segmentTags without duplicates, then applies the tag to the channel at
                // once.
                if (!segmentTags.contains(tag)) segmentTags.add(tag);
                addTagUA(tag);
                editor.putBoolean(tag, true).commit();
                editor.putBoolean(tag + "_head", true).commit();
            }
        } else if (segmentsModel != null && segmentItemsUI != null && segmentList != null && !selectAll) {
            for (int i = 0; i < segmentItemsUI.size(); i++) {
                View segmentCheckbox = segmentItemsUI.get(i).findViewById(R.id.segment_checkbox);
                changeBackgroundOnCheckbox(segmentCheckbox, false, allowNotificationsOn);

                tag = allTagsList.get(i);
                segmentTags.remove(tag);
                removeTagUA(tag);
                editor.putBoolean(tag, false).commit();
                editor.putBoolean(tag + "_head", false).commit();
            }
        }
        // Runs after the loop and adds segmentTags back; the loops above keep it in step with the
        // rows.
        setSegmentsUA();
    }

    /**
     * Leaves the color untouched when the newspaper_presentation resource flag is true; otherwise
     * uses text_color while notifications are on and text_not_selected while they are off.
     */
    protected void changeTextColor(TextView text, Boolean allowNotification) {
        if (!getResources().getBoolean(R.bool.newspaper_presentation)) {
            if (allowNotification) {
                text.setTextColor(getResources().getColor(R.color.text_color));
            } else {
                text.setTextColor(getResources().getColor(R.color.text_not_selected));
            }
        }
    }

    public void initCheckboxViews() {
        checkboxOn = getResources().getDrawable(R.drawable.checkbox_checked);
        checkboxOff = getResources().getDrawable(R.drawable.checkbox_unchecked);
        checkboxOnDisabled = getResources().getDrawable(R.drawable.checkbox_checked_disabled);
        checkboxOffDisabled = getResources().getDrawable(R.drawable.checkbox_unchecked_disabled);
    }

    /**
     * Picks checked or unchecked, swaps in the disabled variants when notifications are off, and
     * tints in dark mode. Example: checked, notifications off, dark mode gives checkboxOnDisabled
     * tinted text_not_selected; checked, on, dark gives checkboxOn tinted text_color.
     */
    public void changeBackgroundOnCheckbox(View checkbox, Boolean isChecked, Boolean isNotificationOn) {
        boolean darkUIMode = DarkModeManager.getInstance().isDarkMode(checkbox.getContext());
        Drawable background;
        if (isChecked)
            background = checkboxOn;
        else
            background = checkboxOff;
        if (!isNotificationOn) {
            if (isChecked)
                background = checkboxOnDisabled;
            else
                background = checkboxOffDisabled;

            if (darkUIMode)
                background.setColorFilter(getResources().getColor(R.color.text_not_selected), PorterDuff.Mode.SRC_IN);
        } else if (darkUIMode) {
            if (isChecked)
                background.setColorFilter(getResources().getColor(R.color.text_color), PorterDuff.Mode.SRC_IN);
            else
                background.setColorFilter(getResources().getColor(R.color.text_not_selected), PorterDuff.Mode.SRC_IN);
        }
        // Needed because the drawables are shared and may still carry a tint from an earlier
        // dark-mode call.
        if (!darkUIMode)
            background.clearColorFilter();

        checkbox.setBackground(background);
    }

    private void setSegmentsUA() {
        // Tag edits take effect on apply(): the clear() is never applied, so the channel keeps its
        // tags (other screens' too) and only those in segmentTags are added back.
        UAirship.shared().getChannel().editTags().clear();
        // Null when setupSegments found no segments.
        if (segmentTags != null) {
            for (int i = 0; i < segmentTags.size(); i++) {
                UAirship.shared().getChannel().editTags().addTag(segmentTags.get(i)).apply();
            }
        }
    }

    /**
     * Static; each call opens its own tag editor and applies just this removal.
     */
    public static void removeTagUA(String tag) {
        UAirship.shared().getChannel().editTags().removeTag(tag).apply();
    }

    /**
     * Static; each call opens its own tag editor and applies just this addition.
     */
    public static void addTagUA(String tag) {
        UAirship.shared().getChannel().editTags().addTag(tag).apply();
    }

    /**
     * Finds the header's row as the first allTagsList entry equal to the segment's tag, then ticks
     * the size rows after it. Header B at position 3 with 1 item gives from = 4, to = 4.
     */
    private void selectAllSubTags(int index, int size) {
        // Sub-segment rows directly follow their header row
        int mainIndex = 0;
        for (int i = 0; i < allTagsList.size(); i++) {
            if (allTagsList.get(i).equals(segmentList.get(index).getTag())) {
                mainIndex = i;
                break;
            }
        }
        int from = mainIndex + 1;
        int to = mainIndex + size;
        int j = 0;
        // j walks the segment's items in step with the row index i.
        for (int i = from; i <= to; i++) {
            View segmentCheckbox = segmentItemsUI.get(i).findViewById(R.id.segment_checkbox);
            tag = segmentList.get(index).getItems().get(j).getTag();
            j++;
            changeBackgroundOnCheckbox(segmentCheckbox, true, allowNotificationsOn);

            addTagUA(tag);
            // Updates only the channel and preferences; segmentTags is left unchanged here.
            editor.putBoolean(tag, true).commit();
        }
    }

    /**
     * Mirror of selectAllSubTags: same row lookup, but unticks the rows, removes their tags and
     * stores false.
     */
    private void deSelectAllSubTags(int index, int size) {
        int mainIndex = 0;
        for (int i = 0; i < allTagsList.size(); i++) {
            if (allTagsList.get(i).equals(segmentList.get(index).getTag())) {
                mainIndex = i;
                break;
            }
        }
        int from = mainIndex + 1;
        int to = mainIndex + size;
        int j = 0;
        for (int i = from; i <= to; i++) {
            View segmentCheckbox = segmentItemsUI.get(i).findViewById(R.id.segment_checkbox);
            tag = segmentList.get(index).getItems().get(j).getTag();
            j++;
            changeBackgroundOnCheckbox(segmentCheckbox, false, allowNotificationsOn);

            removeTagUA(tag);
            editor.putBoolean(tag, false).commit();
        }
    }

    /**
     * Switches the label between the deselect and select strings and stores the state; the editor
     * is null before onCreateView runs.
     */
    private void setAllChecked(final boolean checked) {
        if (checked) {
            allText.setText(getResources().getString(R.string.notification_deselect));
        } else {
            allText.setText(getResources().getString(R.string.notification_select));
        }

        if (editor != null) {
            editor.putBoolean(ALL_CHECKBOX_PREF, checked).commit();
        }
    }

    /**
     * Missing keys count as checked, so segments never toggled pass, and an empty list returns
     * true.
     */
    private boolean areAllChecked(boolean isHeader, final List<SegmentsModel.Segment> segment) {
        String suffix = isHeader ? "_head" : "";
        for (int i = 0; i < segment.size(); i++) {
            String key = segment.get(i).getTag();
            Boolean checked = preferences.getBoolean(key + suffix, true);
            if (!checked)
                return false;
        }
        return true;
    }
}
