/*
 * Holds typed references to the views of the tab_theme layout that it names, whose root is a
 * ScrollView, so callers reach them without their own lookups. inflate builds the tree from
 * R.layout.tab_theme, optionally adds it to a parent, and hands the root to bind. bind searches
 * for each id in a fixed order and stops at the first one not found, throwing a
 * NullPointerException that names it; otherwise it passes every view to the private constructor.
 * The result is immutable: each field is final and set once, and getRoot returns the same
 * ScrollView that featureXTabContent refers to. No listeners, adapters or state are attached here,
 * so all behavior is wired onto the exposed views by code using the binding.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

public final class TabThemeBinding implements ViewBinding {
  /**
   * Root of the inflated tree and the value getRoot returns. bind fills it by casting the view it
   * receives, so the layout's outermost element has to be a ScrollView or a subclass. Anything
   * else fails in bind with a ClassCastException before an instance exists.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button applyThemeBtn;

  @NonNull
  public final Button customThemeCreateBtn;

  @NonNull
  public final TextView customThemeEmptyText;

  @NonNull
  public final Button customThemeImportBtn;

  /**
   * The binding attaches no adapter or layout manager to this RecyclerView or to
   * themeListRecyclerView. Anything the layout file does not set has to be supplied by code using
   * the binding before either list can show items.
   */
  @NonNull
  public final RecyclerView customThemeListRecyclerView;

  /**
   * Same object as rootView: bind takes it from the root by a cast rather than by an id search.
   * The two fields are aliases, so a change made through one, such as a scroll position or
   * padding, is seen through the other.
   */
  @NonNull
  public final ScrollView featureXTabContent;

  @NonNull
  public final Button loadThemesBtn;

  /**
   * This Spinner has no adapter or selection listener set by the binding, and neither does
   * themeSpinner. Items and selection handling come from the layout or from code using the
   * binding.
   */
  @NonNull
  public final Spinner settingsTabPresentationGlobalSpinner;

  @NonNull
  public final EditText settingsTabPresentationOverridesInput;

  @NonNull
  public final Button settingsTabPresentationSaveOverridesBtn;

  /**
   * The binding registers no listener on any Switch, so what a change of checked state does
   * depends entirely on listeners added by code using the binding.
   */
  @NonNull
  public final Switch themeApplyOnSelectionSwitch;

  @NonNull
  public final TextView themeApplyResultText;

  /**
   * There are two EditText inputs, accent and primary, each with a matching preview field. The
   * binding keeps them as unrelated references, so nothing here carries text from an input to its
   * preview.
   */
  @NonNull
  public final EditText themeBuilderAccentInput;

  /**
   * Held as a plain View, so bind's lookup accepts a view of any class with this id and only its
   * absence can fail. View methods such as setBackgroundColor work directly; anything
   * class-specific needs a cast.
   */
  @NonNull
  public final View themeBuilderAccentPreview;

  @NonNull
  public final Button themeBuilderApplyBtn;

  @NonNull
  public final EditText themeBuilderPrimaryInput;

  @NonNull
  public final View themeBuilderPrimaryPreview;

  @NonNull
  public final Button themeBuilderResetBtn;

  @NonNull
  public final TextView themeBuilderStatusText;

  /**
   * First of three decrement, increment and label triples (border, height, spacing), with a fourth
   * for grid columns further down. The binding sets no click handling on these Buttons, so what
   * each press changes and what the label shows are decided by code using the binding.
   */
  @NonNull
  public final Button themeButtonBorderDecBtn;

  @NonNull
  public final Button themeButtonBorderIncBtn;

  @NonNull
  public final TextView themeButtonBorderLabel;

  @NonNull
  public final Button themeButtonHeightDecBtn;

  @NonNull
  public final Button themeButtonHeightIncBtn;

  @NonNull
  public final TextView themeButtonHeightLabel;

  @NonNull
  public final Button themeButtonSpacingDecBtn;

  @NonNull
  public final Button themeButtonSpacingIncBtn;

  @NonNull
  public final TextView themeButtonSpacingLabel;

  /**
   * Start of a five-part pattern: Container, Content and Header LinearLayouts with Title and
   * Toggle TextViews. It repeats for the Chrome, CustomBuilder, DisplayPrefs, MyThemes, TabPres,
   * Themes and Visual sections. Each part is found from the root on its own, so bind proves each
   * id exists somewhere under the root but not how the parts nest.
   */
  @NonNull
  public final LinearLayout themeChromeContainer;

  @NonNull
  public final LinearLayout themeChromeContent;

  @NonNull
  public final LinearLayout themeChromeHeader;

  /**
   * These numbered buttons are bound apart from their toggle group. A MaterialButtonToggleGroup
   * manages only MaterialButtons that are its children in the view tree. bind checks neither that
   * relation nor any checked state, and it sets no selection mode, leaving those to the layout or
   * to code using the binding.
   */
  @NonNull
  public final MaterialButton themeChromeLayoutBtn0;

  @NonNull
  public final MaterialButton themeChromeLayoutBtn1;

  @NonNull
  public final MaterialButton themeChromeLayoutBtn2;

  @NonNull
  public final MaterialButtonToggleGroup themeChromeLayoutVariantToggleGroup;

  @NonNull
  public final TextView themeChromeTitle;

  @NonNull
  public final TextView themeChromeToggle;

  /**
   * Material TextInputEditText. No TextInputLayout is bound for it or for themeConnToken, so any
   * hint, error or helper text shown by a surrounding layout is not reachable through this
   * binding.
   */
  @NonNull
  public final TextInputEditText themeConnBaseUrlDisplay;

  @NonNull
  public final Button themeConnTestAuthBtn;

  @NonNull
  public final Button themeConnTestConnectionBtn;

  @NonNull
  public final TextView themeConnTestResultText;

  /**
   * Bound the same way as themeConnBaseUrlDisplay. The binding keeps only the view reference and
   * stores none of its text, so reading or clearing that text is left to code using the binding.
   */
  @NonNull
  public final TextInputEditText themeConnToken;

  /**
   * Three padding buttons named by word rather than number. Fields and lookups in this class are
   * ordered alphabetically by id, so the order Comfortable, Compact, Normal says nothing about
   * their order on screen.
   */
  @NonNull
  public final MaterialButton themeContentPaddingComfortableBtn;

  @NonNull
  public final MaterialButton themeContentPaddingCompactBtn;

  @NonNull
  public final MaterialButton themeContentPaddingNormalBtn;

  @NonNull
  public final MaterialButtonToggleGroup themeContentPaddingToggleGroup;

  @NonNull
  public final LinearLayout themeCustomBuilderContainer;

  @NonNull
  public final LinearLayout themeCustomBuilderContent;

  @NonNull
  public final LinearLayout themeCustomBuilderHeader;

  @NonNull
  public final TextView themeCustomBuilderTitle;

  @NonNull
  public final TextView themeCustomBuilderToggle;

  @NonNull
  public final LinearLayout themeDisplayPrefsContainer;

  @NonNull
  public final LinearLayout themeDisplayPrefsContent;

  @NonNull
  public final LinearLayout themeDisplayPrefsHeader;

  /**
   * The DisplayPrefs section has this save Button in addition to the usual five parts, found by
   * its own id like the rest.
   */
  @NonNull
  public final Button themeDisplayPrefsSaveBtn;

  @NonNull
  public final TextView themeDisplayPrefsTitle;

  @NonNull
  public final TextView themeDisplayPrefsToggle;

  /**
   * A lone LinearLayout with no matching Content, Header, Title or Toggle field, unlike the
   * sectioned containers around it.
   */
  @NonNull
  public final LinearLayout themeDropdownContainer;

  /**
   * Fourth decrement, increment and label triple. It follows the same rule as the button triples
   * above: the binding attaches no handling.
   */
  @NonNull
  public final Button themeGridColumnsDecBtn;

  @NonNull
  public final Button themeGridColumnsIncBtn;

  @NonNull
  public final TextView themeGridColumnsLabel;

  /**
   * Three numbered buttons and their toggle group. As with the chrome layout group, only the view
   * tree links the buttons to the group, not this binding.
   */
  @NonNull
  public final MaterialButton themeHeaderNavBtn0;

  @NonNull
  public final MaterialButton themeHeaderNavBtn1;

  @NonNull
  public final MaterialButton themeHeaderNavBtn2;

  @NonNull
  public final MaterialButtonToggleGroup themeHeaderNavStyleToggleGroup;

  @NonNull
  public final RecyclerView themeListRecyclerView;

  /**
   * Two header groups follow: a two-button profile group and a four-button title-mode group. The
   * button count per group is fixed by the fields. Adding a button to a group in the layout needs
   * a new field, parameter, assignment and lookup before code can reach it through this class.
   */
  @NonNull
  public final MaterialButton themeMainHeaderChromeBtn0;

  @NonNull
  public final MaterialButton themeMainHeaderChromeBtn1;

  @NonNull
  public final MaterialButtonToggleGroup themeMainHeaderChromeProfileToggleGroup;

  @NonNull
  public final MaterialButton themeMainHeaderTitleBtn0;

  @NonNull
  public final MaterialButton themeMainHeaderTitleBtn1;

  @NonNull
  public final MaterialButton themeMainHeaderTitleBtn2;

  @NonNull
  public final MaterialButton themeMainHeaderTitleBtn3;

  @NonNull
  public final MaterialButtonToggleGroup themeMainHeaderTitleModeToggleGroup;

  /**
   * Three visibility switches bound side by side. The binding does not connect any of them to
   * other views; their effect exists only through listeners added elsewhere.
   */
  @NonNull
  public final Switch themeMainHeaderVisibleSwitch;

  @NonNull
  public final Switch themeMainMenuVisibleSwitch;

  @NonNull
  public final Switch themeMainSearchVisibleSwitch;

  @NonNull
  public final LinearLayout themeMyThemesContainer;

  @NonNull
  public final LinearLayout themeMyThemesContent;

  @NonNull
  public final LinearLayout themeMyThemesHeader;

  @NonNull
  public final TextView themeMyThemesTitle;

  @NonNull
  public final TextView themeMyThemesToggle;

  @NonNull
  public final Spinner themeSpinner;

  /**
   * A two-button profile group, bound like the other toggle groups, with its buttons as separate
   * fields.
   */
  @NonNull
  public final MaterialButton themeTabBodyContentBtn0;

  @NonNull
  public final MaterialButton themeTabBodyContentBtn1;

  @NonNull
  public final MaterialButtonToggleGroup themeTabBodyContentProfileToggleGroup;

  @NonNull
  public final LinearLayout themeTabPresContainer;

  @NonNull
  public final LinearLayout themeTabPresContent;

  @NonNull
  public final LinearLayout themeTabPresHeader;

  @NonNull
  public final TextView themeTabPresTitle;

  @NonNull
  public final TextView themeTabPresToggle;

  @NonNull
  public final Button themeTabShellApplyButton;

  /**
   * A LinearLayout that the binding neither shows nor hides. Its visibility stays whatever the
   * layout sets until code using the binding changes it.
   */
  @NonNull
  public final LinearLayout themeTabShellCustomBlock;

  /**
   * Three option switches, in field order DenseToolbar, Prominent and WideGap. As with every
   * Switch here, their checked state starts from the layout and changes only through user input or
   * code using the binding.
   */
  @NonNull
  public final Switch themeTabShellOptDenseToolbarSwitch;

  @NonNull
  public final Switch themeTabShellOptProminentSwitch;

  @NonNull
  public final Switch themeTabShellOptWideGapSwitch;

  /**
   * Four numbered preset buttons with their group. The digits come from the ids, and bind looks
   * them up from 0 to 3, which need not match their order on screen.
   */
  @NonNull
  public final MaterialButton themeTabShellPresetBtn0;

  @NonNull
  public final MaterialButton themeTabShellPresetBtn1;

  @NonNull
  public final MaterialButton themeTabShellPresetBtn2;

  @NonNull
  public final MaterialButton themeTabShellPresetBtn3;

  @NonNull
  public final MaterialButtonToggleGroup themeTabShellPresetToggleGroup;

  @NonNull
  public final LinearLayout themeThemesContainer;

  @NonNull
  public final LinearLayout themeThemesContent;

  @NonNull
  public final LinearLayout themeThemesHeader;

  @NonNull
  public final TextView themeThemesTitle;

  @NonNull
  public final TextView themeThemesToggle;

  /**
   * A two-button screen-nav group and a three-button toolbar-title group, each button a separate
   * lookup like the groups above.
   */
  @NonNull
  public final MaterialButton themeToolScreenNavBtn0;

  @NonNull
  public final MaterialButton themeToolScreenNavBtn1;

  @NonNull
  public final MaterialButtonToggleGroup themeToolScreenNavToggleGroup;

  @NonNull
  public final MaterialButton themeToolToolbarTitleBtn0;

  @NonNull
  public final MaterialButton themeToolToolbarTitleBtn1;

  @NonNull
  public final MaterialButton themeToolToolbarTitleBtn2;

  @NonNull
  public final MaterialButtonToggleGroup themeToolToolbarTitleModeToggleGroup;

  /**
   * Last of the seven five-part sections. The final lookup in bind is for its Toggle TextView, so
   * a layout missing only that view passes every other check before failing.
   */
  @NonNull
  public final LinearLayout themeVisualContainer;

  @NonNull
  public final LinearLayout themeVisualContent;

  @NonNull
  public final LinearLayout themeVisualHeader;

  @NonNull
  public final TextView themeVisualTitle;

  @NonNull
  public final TextView themeVisualToggle;

  /**
   * Private, so an instance can only come from bind, directly or through inflate. It stores each
   * argument unchanged and checks nothing, relying on bind having rejected every null first. Its
   * parameter order must match the argument order in bind's return statement. Many parameters
   * share a type, so swapping two Buttons or TextViews would still compile but silently attach
   * each field to the wrong view.
   */
  private TabThemeBinding(@NonNull ScrollView rootView, @NonNull Button applyThemeBtn,
      @NonNull Button customThemeCreateBtn, @NonNull TextView customThemeEmptyText,
      @NonNull Button customThemeImportBtn, @NonNull RecyclerView customThemeListRecyclerView,
      @NonNull ScrollView featureXTabContent, @NonNull Button loadThemesBtn,
      @NonNull Spinner settingsTabPresentationGlobalSpinner,
      @NonNull EditText settingsTabPresentationOverridesInput,
      @NonNull Button settingsTabPresentationSaveOverridesBtn,
      @NonNull Switch themeApplyOnSelectionSwitch, @NonNull TextView themeApplyResultText,
      @NonNull EditText themeBuilderAccentInput, @NonNull View themeBuilderAccentPreview,
      @NonNull Button themeBuilderApplyBtn, @NonNull EditText themeBuilderPrimaryInput,
      @NonNull View themeBuilderPrimaryPreview, @NonNull Button themeBuilderResetBtn,
      @NonNull TextView themeBuilderStatusText, @NonNull Button themeButtonBorderDecBtn,
      @NonNull Button themeButtonBorderIncBtn, @NonNull TextView themeButtonBorderLabel,
      @NonNull Button themeButtonHeightDecBtn, @NonNull Button themeButtonHeightIncBtn,
      @NonNull TextView themeButtonHeightLabel, @NonNull Button themeButtonSpacingDecBtn,
      @NonNull Button themeButtonSpacingIncBtn, @NonNull TextView themeButtonSpacingLabel,
      @NonNull LinearLayout themeChromeContainer, @NonNull LinearLayout themeChromeContent,
      @NonNull LinearLayout themeChromeHeader, @NonNull MaterialButton themeChromeLayoutBtn0,
      @NonNull MaterialButton themeChromeLayoutBtn1, @NonNull MaterialButton themeChromeLayoutBtn2,
      @NonNull MaterialButtonToggleGroup themeChromeLayoutVariantToggleGroup,
      @NonNull TextView themeChromeTitle, @NonNull TextView themeChromeToggle,
      @NonNull TextInputEditText themeConnBaseUrlDisplay, @NonNull Button themeConnTestAuthBtn,
      @NonNull Button themeConnTestConnectionBtn, @NonNull TextView themeConnTestResultText,
      @NonNull TextInputEditText themeConnToken,
      @NonNull MaterialButton themeContentPaddingComfortableBtn,
      @NonNull MaterialButton themeContentPaddingCompactBtn,
      @NonNull MaterialButton themeContentPaddingNormalBtn,
      @NonNull MaterialButtonToggleGroup themeContentPaddingToggleGroup,
      @NonNull LinearLayout themeCustomBuilderContainer,
      @NonNull LinearLayout themeCustomBuilderContent,
      @NonNull LinearLayout themeCustomBuilderHeader, @NonNull TextView themeCustomBuilderTitle,
      @NonNull TextView themeCustomBuilderToggle, @NonNull LinearLayout themeDisplayPrefsContainer,
      @NonNull LinearLayout themeDisplayPrefsContent, @NonNull LinearLayout themeDisplayPrefsHeader,
      @NonNull Button themeDisplayPrefsSaveBtn, @NonNull TextView themeDisplayPrefsTitle,
      @NonNull TextView themeDisplayPrefsToggle, @NonNull LinearLayout themeDropdownContainer,
      @NonNull Button themeGridColumnsDecBtn, @NonNull Button themeGridColumnsIncBtn,
      @NonNull TextView themeGridColumnsLabel, @NonNull MaterialButton themeHeaderNavBtn0,
      @NonNull MaterialButton themeHeaderNavBtn1, @NonNull MaterialButton themeHeaderNavBtn2,
      @NonNull MaterialButtonToggleGroup themeHeaderNavStyleToggleGroup,
      @NonNull RecyclerView themeListRecyclerView,
      @NonNull MaterialButton themeMainHeaderChromeBtn0,
      @NonNull MaterialButton themeMainHeaderChromeBtn1,
      @NonNull MaterialButtonToggleGroup themeMainHeaderChromeProfileToggleGroup,
      @NonNull MaterialButton themeMainHeaderTitleBtn0,
      @NonNull MaterialButton themeMainHeaderTitleBtn1,
      @NonNull MaterialButton themeMainHeaderTitleBtn2,
      @NonNull MaterialButton themeMainHeaderTitleBtn3,
      @NonNull MaterialButtonToggleGroup themeMainHeaderTitleModeToggleGroup,
      @NonNull Switch themeMainHeaderVisibleSwitch, @NonNull Switch themeMainMenuVisibleSwitch,
      @NonNull Switch themeMainSearchVisibleSwitch, @NonNull LinearLayout themeMyThemesContainer,
      @NonNull LinearLayout themeMyThemesContent, @NonNull LinearLayout themeMyThemesHeader,
      @NonNull TextView themeMyThemesTitle, @NonNull TextView themeMyThemesToggle,
      @NonNull Spinner themeSpinner, @NonNull MaterialButton themeTabBodyContentBtn0,
      @NonNull MaterialButton themeTabBodyContentBtn1,
      @NonNull MaterialButtonToggleGroup themeTabBodyContentProfileToggleGroup,
      @NonNull LinearLayout themeTabPresContainer, @NonNull LinearLayout themeTabPresContent,
      @NonNull LinearLayout themeTabPresHeader, @NonNull TextView themeTabPresTitle,
      @NonNull TextView themeTabPresToggle, @NonNull Button themeTabShellApplyButton,
      @NonNull LinearLayout themeTabShellCustomBlock,
      @NonNull Switch themeTabShellOptDenseToolbarSwitch,
      @NonNull Switch themeTabShellOptProminentSwitch,
      @NonNull Switch themeTabShellOptWideGapSwitch,
      @NonNull MaterialButton themeTabShellPresetBtn0,
      @NonNull MaterialButton themeTabShellPresetBtn1,
      @NonNull MaterialButton themeTabShellPresetBtn2,
      @NonNull MaterialButton themeTabShellPresetBtn3,
      @NonNull MaterialButtonToggleGroup themeTabShellPresetToggleGroup,
      @NonNull LinearLayout themeThemesContainer, @NonNull LinearLayout themeThemesContent,
      @NonNull LinearLayout themeThemesHeader, @NonNull TextView themeThemesTitle,
      @NonNull TextView themeThemesToggle, @NonNull MaterialButton themeToolScreenNavBtn0,
      @NonNull MaterialButton themeToolScreenNavBtn1,
      @NonNull MaterialButtonToggleGroup themeToolScreenNavToggleGroup,
      @NonNull MaterialButton themeToolToolbarTitleBtn0,
      @NonNull MaterialButton themeToolToolbarTitleBtn1,
      @NonNull MaterialButton themeToolToolbarTitleBtn2,
      @NonNull MaterialButtonToggleGroup themeToolToolbarTitleModeToggleGroup,
      @NonNull LinearLayout themeVisualContainer, @NonNull LinearLayout themeVisualContent,
      @NonNull LinearLayout themeVisualHeader, @NonNull TextView themeVisualTitle,
      @NonNull TextView themeVisualToggle) {
    this.rootView = rootView;
    this.applyThemeBtn = applyThemeBtn;
    this.customThemeCreateBtn = customThemeCreateBtn;
    this.customThemeEmptyText = customThemeEmptyText;
    this.customThemeImportBtn = customThemeImportBtn;
    this.customThemeListRecyclerView = customThemeListRecyclerView;
    // This parameter receives the same object as rootView, because bind passes the cast root for
    // both.
    this.featureXTabContent = featureXTabContent;
    this.loadThemesBtn = loadThemesBtn;
    this.settingsTabPresentationGlobalSpinner = settingsTabPresentationGlobalSpinner;
    this.settingsTabPresentationOverridesInput = settingsTabPresentationOverridesInput;
    this.settingsTabPresentationSaveOverridesBtn = settingsTabPresentationSaveOverridesBtn;
    this.themeApplyOnSelectionSwitch = themeApplyOnSelectionSwitch;
    this.themeApplyResultText = themeApplyResultText;
    this.themeBuilderAccentInput = themeBuilderAccentInput;
    this.themeBuilderAccentPreview = themeBuilderAccentPreview;
    this.themeBuilderApplyBtn = themeBuilderApplyBtn;
    this.themeBuilderPrimaryInput = themeBuilderPrimaryInput;
    this.themeBuilderPrimaryPreview = themeBuilderPrimaryPreview;
    this.themeBuilderResetBtn = themeBuilderResetBtn;
    this.themeBuilderStatusText = themeBuilderStatusText;
    this.themeButtonBorderDecBtn = themeButtonBorderDecBtn;
    this.themeButtonBorderIncBtn = themeButtonBorderIncBtn;
    this.themeButtonBorderLabel = themeButtonBorderLabel;
    this.themeButtonHeightDecBtn = themeButtonHeightDecBtn;
    this.themeButtonHeightIncBtn = themeButtonHeightIncBtn;
    this.themeButtonHeightLabel = themeButtonHeightLabel;
    this.themeButtonSpacingDecBtn = themeButtonSpacingDecBtn;
    this.themeButtonSpacingIncBtn = themeButtonSpacingIncBtn;
    this.themeButtonSpacingLabel = themeButtonSpacingLabel;
    this.themeChromeContainer = themeChromeContainer;
    this.themeChromeContent = themeChromeContent;
    this.themeChromeHeader = themeChromeHeader;
    this.themeChromeLayoutBtn0 = themeChromeLayoutBtn0;
    this.themeChromeLayoutBtn1 = themeChromeLayoutBtn1;
    this.themeChromeLayoutBtn2 = themeChromeLayoutBtn2;
    this.themeChromeLayoutVariantToggleGroup = themeChromeLayoutVariantToggleGroup;
    this.themeChromeTitle = themeChromeTitle;
    this.themeChromeToggle = themeChromeToggle;
    this.themeConnBaseUrlDisplay = themeConnBaseUrlDisplay;
    this.themeConnTestAuthBtn = themeConnTestAuthBtn;
    this.themeConnTestConnectionBtn = themeConnTestConnectionBtn;
    this.themeConnTestResultText = themeConnTestResultText;
    this.themeConnToken = themeConnToken;
    this.themeContentPaddingComfortableBtn = themeContentPaddingComfortableBtn;
    this.themeContentPaddingCompactBtn = themeContentPaddingCompactBtn;
    this.themeContentPaddingNormalBtn = themeContentPaddingNormalBtn;
    this.themeContentPaddingToggleGroup = themeContentPaddingToggleGroup;
    this.themeCustomBuilderContainer = themeCustomBuilderContainer;
    this.themeCustomBuilderContent = themeCustomBuilderContent;
    this.themeCustomBuilderHeader = themeCustomBuilderHeader;
    this.themeCustomBuilderTitle = themeCustomBuilderTitle;
    this.themeCustomBuilderToggle = themeCustomBuilderToggle;
    this.themeDisplayPrefsContainer = themeDisplayPrefsContainer;
    this.themeDisplayPrefsContent = themeDisplayPrefsContent;
    this.themeDisplayPrefsHeader = themeDisplayPrefsHeader;
    this.themeDisplayPrefsSaveBtn = themeDisplayPrefsSaveBtn;
    this.themeDisplayPrefsTitle = themeDisplayPrefsTitle;
    this.themeDisplayPrefsToggle = themeDisplayPrefsToggle;
    this.themeDropdownContainer = themeDropdownContainer;
    this.themeGridColumnsDecBtn = themeGridColumnsDecBtn;
    this.themeGridColumnsIncBtn = themeGridColumnsIncBtn;
    this.themeGridColumnsLabel = themeGridColumnsLabel;
    this.themeHeaderNavBtn0 = themeHeaderNavBtn0;
    this.themeHeaderNavBtn1 = themeHeaderNavBtn1;
    this.themeHeaderNavBtn2 = themeHeaderNavBtn2;
    this.themeHeaderNavStyleToggleGroup = themeHeaderNavStyleToggleGroup;
    this.themeListRecyclerView = themeListRecyclerView;
    this.themeMainHeaderChromeBtn0 = themeMainHeaderChromeBtn0;
    this.themeMainHeaderChromeBtn1 = themeMainHeaderChromeBtn1;
    this.themeMainHeaderChromeProfileToggleGroup = themeMainHeaderChromeProfileToggleGroup;
    this.themeMainHeaderTitleBtn0 = themeMainHeaderTitleBtn0;
    this.themeMainHeaderTitleBtn1 = themeMainHeaderTitleBtn1;
    this.themeMainHeaderTitleBtn2 = themeMainHeaderTitleBtn2;
    this.themeMainHeaderTitleBtn3 = themeMainHeaderTitleBtn3;
    this.themeMainHeaderTitleModeToggleGroup = themeMainHeaderTitleModeToggleGroup;
    this.themeMainHeaderVisibleSwitch = themeMainHeaderVisibleSwitch;
    this.themeMainMenuVisibleSwitch = themeMainMenuVisibleSwitch;
    this.themeMainSearchVisibleSwitch = themeMainSearchVisibleSwitch;
    this.themeMyThemesContainer = themeMyThemesContainer;
    this.themeMyThemesContent = themeMyThemesContent;
    this.themeMyThemesHeader = themeMyThemesHeader;
    this.themeMyThemesTitle = themeMyThemesTitle;
    this.themeMyThemesToggle = themeMyThemesToggle;
    this.themeSpinner = themeSpinner;
    this.themeTabBodyContentBtn0 = themeTabBodyContentBtn0;
    this.themeTabBodyContentBtn1 = themeTabBodyContentBtn1;
    this.themeTabBodyContentProfileToggleGroup = themeTabBodyContentProfileToggleGroup;
    this.themeTabPresContainer = themeTabPresContainer;
    this.themeTabPresContent = themeTabPresContent;
    this.themeTabPresHeader = themeTabPresHeader;
    this.themeTabPresTitle = themeTabPresTitle;
    this.themeTabPresToggle = themeTabPresToggle;
    this.themeTabShellApplyButton = themeTabShellApplyButton;
    this.themeTabShellCustomBlock = themeTabShellCustomBlock;
    this.themeTabShellOptDenseToolbarSwitch = themeTabShellOptDenseToolbarSwitch;
    this.themeTabShellOptProminentSwitch = themeTabShellOptProminentSwitch;
    this.themeTabShellOptWideGapSwitch = themeTabShellOptWideGapSwitch;
    this.themeTabShellPresetBtn0 = themeTabShellPresetBtn0;
    this.themeTabShellPresetBtn1 = themeTabShellPresetBtn1;
    this.themeTabShellPresetBtn2 = themeTabShellPresetBtn2;
    this.themeTabShellPresetBtn3 = themeTabShellPresetBtn3;
    this.themeTabShellPresetToggleGroup = themeTabShellPresetToggleGroup;
    this.themeThemesContainer = themeThemesContainer;
    this.themeThemesContent = themeThemesContent;
    this.themeThemesHeader = themeThemesHeader;
    this.themeThemesTitle = themeThemesTitle;
    this.themeThemesToggle = themeThemesToggle;
    this.themeToolScreenNavBtn0 = themeToolScreenNavBtn0;
    this.themeToolScreenNavBtn1 = themeToolScreenNavBtn1;
    this.themeToolScreenNavToggleGroup = themeToolScreenNavToggleGroup;
    this.themeToolToolbarTitleBtn0 = themeToolToolbarTitleBtn0;
    this.themeToolToolbarTitleBtn1 = themeToolToolbarTitleBtn1;
    this.themeToolToolbarTitleBtn2 = themeToolToolbarTitleBtn2;
    this.themeToolToolbarTitleModeToggleGroup = themeToolToolbarTitleModeToggleGroup;
    this.themeVisualContainer = themeVisualContainer;
    this.themeVisualContent = themeVisualContent;
    this.themeVisualHeader = themeVisualHeader;
    this.themeVisualTitle = themeVisualTitle;
    this.themeVisualToggle = themeVisualToggle;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ScrollView return type, which Java allows as a
   * covariant override. Callers needing a ScrollView therefore get one without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the stored reference, never a new view, so repeated calls give the same object as
    // featureXTabContent.
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching. With a null parent,
   * LayoutInflater cannot turn the root's layout_ attributes into layout parameters, so those are
   * dropped and the container the caller later adds the view to decides its sizing.
   */
  @NonNull
  public static TabThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false). The returned binding's root has no parent
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it supplies layout parameters for the root even if attachToParent is
   * false, so the root keeps the layout_ attributes from the layout file.
   */
  @NonNull
  public static TabThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here even when attaching is requested makes LayoutInflater return the inflated
    // root itself rather than the parent, which is what bind needs. The attaching is then done
    // separately by addView below.
    View root = inflater.inflate(R.layout.tab_theme, parent, false);
    // When attachToParent is true, a caller must pass a non-null parent, since addView is called
    // on it directly. With false, the parent only serves for layout parameters and may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a required view is missing, the exception is thrown with
    // the root already added to the parent.
    return bind(root);
  }

  /**
   * Works on a root inflated anywhere, as long as it is a ScrollView containing every required id.
   * It only reads the existing tree and inflates or attaches nothing. Each successful call returns
   * a new binding, with no caching.
   */
  @NonNull
  public static TabThemeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Labeled block: a normal pass falls through every check to the return inside it, while a
    // failed lookup uses break to jump past that return to the throw, with id still holding that
    // lookup's id. For example, if the first four lookups succeed and customThemeListRecyclerView
    // is absent, id equals R.id.customThemeListRecyclerView when control leaves the block.
    missingId: {
      id = R.id.applyThemeBtn;
      // findChildViewById is generic in its return type, so this assignment casts the found view
      // to Button. A view with this id but of an unrelated class fails here with a
      // ClassCastException, not with the missing-view NullPointerException. The same holds for
      // every typed lookup below.
      Button applyThemeBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyThemeBtn == null) {
        break missingId;
      }

      // Each further step repeats three moves: record the id, search under the root, break on
      // null. Setting id before the search is what lets the throw name the right view; a step that
      // searched first would report the previous view instead.
      id = R.id.customThemeCreateBtn;
      Button customThemeCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (customThemeCreateBtn == null) {
        break missingId;
      }

      id = R.id.customThemeEmptyText;
      TextView customThemeEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (customThemeEmptyText == null) {
        break missingId;
      }

      id = R.id.customThemeImportBtn;
      Button customThemeImportBtn = ViewBindings.findChildViewById(rootView, id);
      if (customThemeImportBtn == null) {
        break missingId;
      }

      id = R.id.customThemeListRecyclerView;
      RecyclerView customThemeListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (customThemeListRecyclerView == null) {
        break missingId;
      }

      // No lookup here: the root itself is cast, so a root that is not a ScrollView fails with
      // ClassCastException at this point, after the five lookups above have succeeded. id is left
      // unchanged, but no break follows this step, so its value is never reported for it.
      ScrollView featureXTabContent = (ScrollView) rootView;

      // Lookups run in alphabetical id order, and when several views are missing only the first in
      // that order is reported. With both themeSpinner and themeVisualToggle absent, bind breaks
      // at themeSpinner and never reaches the other, so adding one back can reveal the next on the
      // following run.
      id = R.id.loadThemesBtn;
      Button loadThemesBtn = ViewBindings.findChildViewById(rootView, id);
      if (loadThemesBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabPresentationGlobalSpinner;
      Spinner settingsTabPresentationGlobalSpinner = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabPresentationGlobalSpinner == null) {
        break missingId;
      }

      id = R.id.settingsTabPresentationOverridesInput;
      EditText settingsTabPresentationOverridesInput = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabPresentationOverridesInput == null) {
        break missingId;
      }

      id = R.id.settingsTabPresentationSaveOverridesBtn;
      Button settingsTabPresentationSaveOverridesBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabPresentationSaveOverridesBtn == null) {
        break missingId;
      }

      id = R.id.themeApplyOnSelectionSwitch;
      Switch themeApplyOnSelectionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeApplyOnSelectionSwitch == null) {
        break missingId;
      }

      id = R.id.themeApplyResultText;
      TextView themeApplyResultText = ViewBindings.findChildViewById(rootView, id);
      if (themeApplyResultText == null) {
        break missingId;
      }

      id = R.id.themeBuilderAccentInput;
      EditText themeBuilderAccentInput = ViewBindings.findChildViewById(rootView, id);
      if (themeBuilderAccentInput == null) {
        break missingId;
      }

      // Typed View, so this lookup accepts any view class with the id. Only this step and the
      // primary preview step cannot fail through a type mismatch.
      id = R.id.themeBuilderAccentPreview;
      View themeBuilderAccentPreview = ViewBindings.findChildViewById(rootView, id);
      if (themeBuilderAccentPreview == null) {
        break missingId;
      }

      id = R.id.themeBuilderApplyBtn;
      Button themeBuilderApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeBuilderApplyBtn == null) {
        break missingId;
      }

      id = R.id.themeBuilderPrimaryInput;
      EditText themeBuilderPrimaryInput = ViewBindings.findChildViewById(rootView, id);
      if (themeBuilderPrimaryInput == null) {
        break missingId;
      }

      id = R.id.themeBuilderPrimaryPreview;
      View themeBuilderPrimaryPreview = ViewBindings.findChildViewById(rootView, id);
      if (themeBuilderPrimaryPreview == null) {
        break missingId;
      }

      id = R.id.themeBuilderResetBtn;
      Button themeBuilderResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeBuilderResetBtn == null) {
        break missingId;
      }

      id = R.id.themeBuilderStatusText;
      TextView themeBuilderStatusText = ViewBindings.findChildViewById(rootView, id);
      if (themeBuilderStatusText == null) {
        break missingId;
      }

      id = R.id.themeButtonBorderDecBtn;
      Button themeButtonBorderDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonBorderDecBtn == null) {
        break missingId;
      }

      id = R.id.themeButtonBorderIncBtn;
      Button themeButtonBorderIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonBorderIncBtn == null) {
        break missingId;
      }

      id = R.id.themeButtonBorderLabel;
      TextView themeButtonBorderLabel = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonBorderLabel == null) {
        break missingId;
      }

      id = R.id.themeButtonHeightDecBtn;
      Button themeButtonHeightDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonHeightDecBtn == null) {
        break missingId;
      }

      id = R.id.themeButtonHeightIncBtn;
      Button themeButtonHeightIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonHeightIncBtn == null) {
        break missingId;
      }

      id = R.id.themeButtonHeightLabel;
      TextView themeButtonHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonHeightLabel == null) {
        break missingId;
      }

      id = R.id.themeButtonSpacingDecBtn;
      Button themeButtonSpacingDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonSpacingDecBtn == null) {
        break missingId;
      }

      id = R.id.themeButtonSpacingIncBtn;
      Button themeButtonSpacingIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonSpacingIncBtn == null) {
        break missingId;
      }

      id = R.id.themeButtonSpacingLabel;
      TextView themeButtonSpacingLabel = ViewBindings.findChildViewById(rootView, id);
      if (themeButtonSpacingLabel == null) {
        break missingId;
      }

      id = R.id.themeChromeContainer;
      LinearLayout themeChromeContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeContainer == null) {
        break missingId;
      }

      id = R.id.themeChromeContent;
      LinearLayout themeChromeContent = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeContent == null) {
        break missingId;
      }

      id = R.id.themeChromeHeader;
      LinearLayout themeChromeHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeHeader == null) {
        break missingId;
      }

      id = R.id.themeChromeLayoutBtn0;
      MaterialButton themeChromeLayoutBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeLayoutBtn0 == null) {
        break missingId;
      }

      id = R.id.themeChromeLayoutBtn1;
      MaterialButton themeChromeLayoutBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeLayoutBtn1 == null) {
        break missingId;
      }

      id = R.id.themeChromeLayoutBtn2;
      MaterialButton themeChromeLayoutBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeLayoutBtn2 == null) {
        break missingId;
      }

      // The toggle group is searched from the root like everything else, so it is found wherever
      // it sits in the tree. Alphabetical order puts every group's lookup after its own buttons,
      // so a missing button is reported before a missing group.
      id = R.id.themeChromeLayoutVariantToggleGroup;
      MaterialButtonToggleGroup themeChromeLayoutVariantToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeLayoutVariantToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeChromeTitle;
      TextView themeChromeTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeTitle == null) {
        break missingId;
      }

      id = R.id.themeChromeToggle;
      TextView themeChromeToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeChromeToggle == null) {
        break missingId;
      }

      id = R.id.themeConnBaseUrlDisplay;
      // Needs Material's TextInputEditText or a subclass at this id. A plain EditText there would
      // pass the null check yet fail the cast.
      TextInputEditText themeConnBaseUrlDisplay = ViewBindings.findChildViewById(rootView, id);
      if (themeConnBaseUrlDisplay == null) {
        break missingId;
      }

      id = R.id.themeConnTestAuthBtn;
      Button themeConnTestAuthBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeConnTestAuthBtn == null) {
        break missingId;
      }

      id = R.id.themeConnTestConnectionBtn;
      Button themeConnTestConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeConnTestConnectionBtn == null) {
        break missingId;
      }

      id = R.id.themeConnTestResultText;
      TextView themeConnTestResultText = ViewBindings.findChildViewById(rootView, id);
      if (themeConnTestResultText == null) {
        break missingId;
      }

      id = R.id.themeConnToken;
      TextInputEditText themeConnToken = ViewBindings.findChildViewById(rootView, id);
      if (themeConnToken == null) {
        break missingId;
      }

      id = R.id.themeContentPaddingComfortableBtn;
      MaterialButton themeContentPaddingComfortableBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeContentPaddingComfortableBtn == null) {
        break missingId;
      }

      id = R.id.themeContentPaddingCompactBtn;
      MaterialButton themeContentPaddingCompactBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeContentPaddingCompactBtn == null) {
        break missingId;
      }

      id = R.id.themeContentPaddingNormalBtn;
      MaterialButton themeContentPaddingNormalBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeContentPaddingNormalBtn == null) {
        break missingId;
      }

      id = R.id.themeContentPaddingToggleGroup;
      MaterialButtonToggleGroup themeContentPaddingToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeContentPaddingToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeCustomBuilderContainer;
      LinearLayout themeCustomBuilderContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeCustomBuilderContainer == null) {
        break missingId;
      }

      id = R.id.themeCustomBuilderContent;
      LinearLayout themeCustomBuilderContent = ViewBindings.findChildViewById(rootView, id);
      if (themeCustomBuilderContent == null) {
        break missingId;
      }

      id = R.id.themeCustomBuilderHeader;
      LinearLayout themeCustomBuilderHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeCustomBuilderHeader == null) {
        break missingId;
      }

      id = R.id.themeCustomBuilderTitle;
      TextView themeCustomBuilderTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeCustomBuilderTitle == null) {
        break missingId;
      }

      id = R.id.themeCustomBuilderToggle;
      TextView themeCustomBuilderToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeCustomBuilderToggle == null) {
        break missingId;
      }

      id = R.id.themeDisplayPrefsContainer;
      LinearLayout themeDisplayPrefsContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeDisplayPrefsContainer == null) {
        break missingId;
      }

      id = R.id.themeDisplayPrefsContent;
      LinearLayout themeDisplayPrefsContent = ViewBindings.findChildViewById(rootView, id);
      if (themeDisplayPrefsContent == null) {
        break missingId;
      }

      id = R.id.themeDisplayPrefsHeader;
      LinearLayout themeDisplayPrefsHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeDisplayPrefsHeader == null) {
        break missingId;
      }

      id = R.id.themeDisplayPrefsSaveBtn;
      Button themeDisplayPrefsSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeDisplayPrefsSaveBtn == null) {
        break missingId;
      }

      id = R.id.themeDisplayPrefsTitle;
      TextView themeDisplayPrefsTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeDisplayPrefsTitle == null) {
        break missingId;
      }

      id = R.id.themeDisplayPrefsToggle;
      TextView themeDisplayPrefsToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeDisplayPrefsToggle == null) {
        break missingId;
      }

      // If the layout repeats an id, the search returns the first view it reaches. Later
      // duplicates are therefore not bound and cannot cause a failure here.
      id = R.id.themeDropdownContainer;
      LinearLayout themeDropdownContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeDropdownContainer == null) {
        break missingId;
      }

      id = R.id.themeGridColumnsDecBtn;
      Button themeGridColumnsDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeGridColumnsDecBtn == null) {
        break missingId;
      }

      id = R.id.themeGridColumnsIncBtn;
      Button themeGridColumnsIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (themeGridColumnsIncBtn == null) {
        break missingId;
      }

      id = R.id.themeGridColumnsLabel;
      TextView themeGridColumnsLabel = ViewBindings.findChildViewById(rootView, id);
      if (themeGridColumnsLabel == null) {
        break missingId;
      }

      id = R.id.themeHeaderNavBtn0;
      MaterialButton themeHeaderNavBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeHeaderNavBtn0 == null) {
        break missingId;
      }

      id = R.id.themeHeaderNavBtn1;
      MaterialButton themeHeaderNavBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeHeaderNavBtn1 == null) {
        break missingId;
      }

      id = R.id.themeHeaderNavBtn2;
      MaterialButton themeHeaderNavBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (themeHeaderNavBtn2 == null) {
        break missingId;
      }

      id = R.id.themeHeaderNavStyleToggleGroup;
      MaterialButtonToggleGroup themeHeaderNavStyleToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeHeaderNavStyleToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeListRecyclerView;
      RecyclerView themeListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (themeListRecyclerView == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderChromeBtn0;
      MaterialButton themeMainHeaderChromeBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderChromeBtn0 == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderChromeBtn1;
      MaterialButton themeMainHeaderChromeBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderChromeBtn1 == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderChromeProfileToggleGroup;
      MaterialButtonToggleGroup themeMainHeaderChromeProfileToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderChromeProfileToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderTitleBtn0;
      MaterialButton themeMainHeaderTitleBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderTitleBtn0 == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderTitleBtn1;
      MaterialButton themeMainHeaderTitleBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderTitleBtn1 == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderTitleBtn2;
      MaterialButton themeMainHeaderTitleBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderTitleBtn2 == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderTitleBtn3;
      MaterialButton themeMainHeaderTitleBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderTitleBtn3 == null) {
        break missingId;
      }

      id = R.id.themeMainHeaderTitleModeToggleGroup;
      MaterialButtonToggleGroup themeMainHeaderTitleModeToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderTitleModeToggleGroup == null) {
        break missingId;
      }

      // The assignment requires android.widget.Switch or a subclass. SwitchCompat and the Material
      // switches do not extend it, so using one of them for this id would fail the cast.
      id = R.id.themeMainHeaderVisibleSwitch;
      Switch themeMainHeaderVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeMainHeaderVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.themeMainMenuVisibleSwitch;
      Switch themeMainMenuVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeMainMenuVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.themeMainSearchVisibleSwitch;
      Switch themeMainSearchVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeMainSearchVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.themeMyThemesContainer;
      LinearLayout themeMyThemesContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeMyThemesContainer == null) {
        break missingId;
      }

      id = R.id.themeMyThemesContent;
      LinearLayout themeMyThemesContent = ViewBindings.findChildViewById(rootView, id);
      if (themeMyThemesContent == null) {
        break missingId;
      }

      id = R.id.themeMyThemesHeader;
      LinearLayout themeMyThemesHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeMyThemesHeader == null) {
        break missingId;
      }

      id = R.id.themeMyThemesTitle;
      TextView themeMyThemesTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeMyThemesTitle == null) {
        break missingId;
      }

      id = R.id.themeMyThemesToggle;
      TextView themeMyThemesToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeMyThemesToggle == null) {
        break missingId;
      }

      id = R.id.themeSpinner;
      Spinner themeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (themeSpinner == null) {
        break missingId;
      }

      id = R.id.themeTabBodyContentBtn0;
      MaterialButton themeTabBodyContentBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeTabBodyContentBtn0 == null) {
        break missingId;
      }

      id = R.id.themeTabBodyContentBtn1;
      MaterialButton themeTabBodyContentBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeTabBodyContentBtn1 == null) {
        break missingId;
      }

      id = R.id.themeTabBodyContentProfileToggleGroup;
      MaterialButtonToggleGroup themeTabBodyContentProfileToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeTabBodyContentProfileToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeTabPresContainer;
      LinearLayout themeTabPresContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeTabPresContainer == null) {
        break missingId;
      }

      id = R.id.themeTabPresContent;
      LinearLayout themeTabPresContent = ViewBindings.findChildViewById(rootView, id);
      if (themeTabPresContent == null) {
        break missingId;
      }

      id = R.id.themeTabPresHeader;
      LinearLayout themeTabPresHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeTabPresHeader == null) {
        break missingId;
      }

      id = R.id.themeTabPresTitle;
      TextView themeTabPresTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeTabPresTitle == null) {
        break missingId;
      }

      id = R.id.themeTabPresToggle;
      TextView themeTabPresToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeTabPresToggle == null) {
        break missingId;
      }

      id = R.id.themeTabShellApplyButton;
      Button themeTabShellApplyButton = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellApplyButton == null) {
        break missingId;
      }

      id = R.id.themeTabShellCustomBlock;
      LinearLayout themeTabShellCustomBlock = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellCustomBlock == null) {
        break missingId;
      }

      id = R.id.themeTabShellOptDenseToolbarSwitch;
      Switch themeTabShellOptDenseToolbarSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellOptDenseToolbarSwitch == null) {
        break missingId;
      }

      id = R.id.themeTabShellOptProminentSwitch;
      Switch themeTabShellOptProminentSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellOptProminentSwitch == null) {
        break missingId;
      }

      id = R.id.themeTabShellOptWideGapSwitch;
      Switch themeTabShellOptWideGapSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellOptWideGapSwitch == null) {
        break missingId;
      }

      // The four preset buttons are checked before their group. If only the group were missing,
      // all four buttons would already have been found, and the error would name the group.
      id = R.id.themeTabShellPresetBtn0;
      MaterialButton themeTabShellPresetBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellPresetBtn0 == null) {
        break missingId;
      }

      id = R.id.themeTabShellPresetBtn1;
      MaterialButton themeTabShellPresetBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellPresetBtn1 == null) {
        break missingId;
      }

      id = R.id.themeTabShellPresetBtn2;
      MaterialButton themeTabShellPresetBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellPresetBtn2 == null) {
        break missingId;
      }

      id = R.id.themeTabShellPresetBtn3;
      MaterialButton themeTabShellPresetBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellPresetBtn3 == null) {
        break missingId;
      }

      id = R.id.themeTabShellPresetToggleGroup;
      MaterialButtonToggleGroup themeTabShellPresetToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeTabShellPresetToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeThemesContainer;
      LinearLayout themeThemesContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeThemesContainer == null) {
        break missingId;
      }

      id = R.id.themeThemesContent;
      LinearLayout themeThemesContent = ViewBindings.findChildViewById(rootView, id);
      if (themeThemesContent == null) {
        break missingId;
      }

      id = R.id.themeThemesHeader;
      LinearLayout themeThemesHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeThemesHeader == null) {
        break missingId;
      }

      id = R.id.themeThemesTitle;
      TextView themeThemesTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeThemesTitle == null) {
        break missingId;
      }

      id = R.id.themeThemesToggle;
      TextView themeThemesToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeThemesToggle == null) {
        break missingId;
      }

      id = R.id.themeToolScreenNavBtn0;
      MaterialButton themeToolScreenNavBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeToolScreenNavBtn0 == null) {
        break missingId;
      }

      id = R.id.themeToolScreenNavBtn1;
      MaterialButton themeToolScreenNavBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeToolScreenNavBtn1 == null) {
        break missingId;
      }

      id = R.id.themeToolScreenNavToggleGroup;
      MaterialButtonToggleGroup themeToolScreenNavToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeToolScreenNavToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeToolToolbarTitleBtn0;
      MaterialButton themeToolToolbarTitleBtn0 = ViewBindings.findChildViewById(rootView, id);
      if (themeToolToolbarTitleBtn0 == null) {
        break missingId;
      }

      id = R.id.themeToolToolbarTitleBtn1;
      MaterialButton themeToolToolbarTitleBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (themeToolToolbarTitleBtn1 == null) {
        break missingId;
      }

      id = R.id.themeToolToolbarTitleBtn2;
      MaterialButton themeToolToolbarTitleBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (themeToolToolbarTitleBtn2 == null) {
        break missingId;
      }

      id = R.id.themeToolToolbarTitleModeToggleGroup;
      MaterialButtonToggleGroup themeToolToolbarTitleModeToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeToolToolbarTitleModeToggleGroup == null) {
        break missingId;
      }

      id = R.id.themeVisualContainer;
      LinearLayout themeVisualContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeVisualContainer == null) {
        break missingId;
      }

      id = R.id.themeVisualContent;
      LinearLayout themeVisualContent = ViewBindings.findChildViewById(rootView, id);
      if (themeVisualContent == null) {
        break missingId;
      }

      id = R.id.themeVisualHeader;
      LinearLayout themeVisualHeader = ViewBindings.findChildViewById(rootView, id);
      if (themeVisualHeader == null) {
        break missingId;
      }

      id = R.id.themeVisualTitle;
      TextView themeVisualTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeVisualTitle == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every id above was found with a compatible
      // class.
      id = R.id.themeVisualToggle;
      TextView themeVisualToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeVisualToggle == null) {
        break missingId;
      }

      // Arguments must stay in the constructor's parameter order. Adding a view to the binding
      // takes a field, a constructor parameter and assignment, a lookup step inside this block,
      // and an argument here in the matching slot. The cast on rootView repeats the one made for
      // featureXTabContent, so both parameters receive the same ScrollView.
      return new TabThemeBinding((ScrollView) rootView, applyThemeBtn, customThemeCreateBtn,
          customThemeEmptyText, customThemeImportBtn, customThemeListRecyclerView,
          featureXTabContent, loadThemesBtn, settingsTabPresentationGlobalSpinner,
          settingsTabPresentationOverridesInput, settingsTabPresentationSaveOverridesBtn,
          themeApplyOnSelectionSwitch, themeApplyResultText, themeBuilderAccentInput,
          themeBuilderAccentPreview, themeBuilderApplyBtn, themeBuilderPrimaryInput,
          themeBuilderPrimaryPreview, themeBuilderResetBtn, themeBuilderStatusText,
          themeButtonBorderDecBtn, themeButtonBorderIncBtn, themeButtonBorderLabel,
          themeButtonHeightDecBtn, themeButtonHeightIncBtn, themeButtonHeightLabel,
          themeButtonSpacingDecBtn, themeButtonSpacingIncBtn, themeButtonSpacingLabel,
          themeChromeContainer, themeChromeContent, themeChromeHeader, themeChromeLayoutBtn0,
          themeChromeLayoutBtn1, themeChromeLayoutBtn2, themeChromeLayoutVariantToggleGroup,
          themeChromeTitle, themeChromeToggle, themeConnBaseUrlDisplay, themeConnTestAuthBtn,
          themeConnTestConnectionBtn, themeConnTestResultText, themeConnToken,
          themeContentPaddingComfortableBtn, themeContentPaddingCompactBtn,
          themeContentPaddingNormalBtn, themeContentPaddingToggleGroup,
          themeCustomBuilderContainer, themeCustomBuilderContent, themeCustomBuilderHeader,
          themeCustomBuilderTitle, themeCustomBuilderToggle, themeDisplayPrefsContainer,
          themeDisplayPrefsContent, themeDisplayPrefsHeader, themeDisplayPrefsSaveBtn,
          themeDisplayPrefsTitle, themeDisplayPrefsToggle, themeDropdownContainer,
          themeGridColumnsDecBtn, themeGridColumnsIncBtn, themeGridColumnsLabel,
          themeHeaderNavBtn0, themeHeaderNavBtn1, themeHeaderNavBtn2,
          themeHeaderNavStyleToggleGroup, themeListRecyclerView, themeMainHeaderChromeBtn0,
          themeMainHeaderChromeBtn1, themeMainHeaderChromeProfileToggleGroup,
          themeMainHeaderTitleBtn0, themeMainHeaderTitleBtn1, themeMainHeaderTitleBtn2,
          themeMainHeaderTitleBtn3, themeMainHeaderTitleModeToggleGroup,
          themeMainHeaderVisibleSwitch, themeMainMenuVisibleSwitch, themeMainSearchVisibleSwitch,
          themeMyThemesContainer, themeMyThemesContent, themeMyThemesHeader, themeMyThemesTitle,
          themeMyThemesToggle, themeSpinner, themeTabBodyContentBtn0, themeTabBodyContentBtn1,
          themeTabBodyContentProfileToggleGroup, themeTabPresContainer, themeTabPresContent,
          themeTabPresHeader, themeTabPresTitle, themeTabPresToggle, themeTabShellApplyButton,
          themeTabShellCustomBlock, themeTabShellOptDenseToolbarSwitch,
          themeTabShellOptProminentSwitch, themeTabShellOptWideGapSwitch, themeTabShellPresetBtn0,
          themeTabShellPresetBtn1, themeTabShellPresetBtn2, themeTabShellPresetBtn3,
          themeTabShellPresetToggleGroup, themeThemesContainer, themeThemesContent,
          themeThemesHeader, themeThemesTitle, themeThemesToggle, themeToolScreenNavBtn0,
          themeToolScreenNavBtn1, themeToolScreenNavToggleGroup, themeToolToolbarTitleBtn0,
          themeToolToolbarTitleBtn1, themeToolToolbarTitleBtn2,
          themeToolToolbarTitleModeToggleGroup, themeVisualContainer, themeVisualContent,
          themeVisualHeader, themeVisualTitle, themeVisualToggle);
    }
    // This is reached only through a break, so id names the first view not found. getResourceName
    // returns a name of the form package:type/entry, for example
    // "com.fendalin.captureapp:id/themeSpinner" for a missing spinner.
    String missingId = rootView.getResources().getResourceName(id);
    // bind catches nothing, so this NullPointerException reaches whoever called bind or inflate.
    // concat appends the resource name to the fixed prefix, so when themeVisualToggle is the first
    // missing view, the message ends in ":id/themeVisualToggle". No binding object exists once
    // this is thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
