/*
 * Gives typed, non-null references to the views of the settings tab layout, resolved once from an
 * inflated tree. The inflate overloads inflate R.layout.tab_settings, optionally add it to a
 * parent, and pass the root to bind. bind looks up the views in order of field name and casts each
 * to its field type. It then either hands them all to the private constructor or throws
 * NullPointerException naming the first id it cannot find. The object keeps only final fields and
 * adds no listeners, and its settingsTabContent is the root itself, the same view getRoot returns.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

/**
 * Only the private constructor creates instances, and only bind calls it, so every instance has
 * passed bind's null checks. getRoot is the single method required by ViewBinding; everything else
 * is reached through the public final fields. A binding keeps strong references to all bound
 * views, so they stay reachable as long as the binding does, even after the tree is detached from
 * its parent.
 */
public final class TabSettingsBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot. bind assigns this field and settingsTabContent from
   * casts of the same argument, so the two fields always hold one object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText notesApiTokenInput;

  /**
   * This class gives the Spinner no entries; its adapter and selection come from the layout or
   * from code that sets them. getSelectedItemPosition returns AdapterView.INVALID_POSITION, which
   * is -1, when nothing is selected, so an index taken from it needs a range check before use. The
   * other Spinner fields are settingsConsoleDetailSpinner, settingsScreenOrientationSpinner and
   * settingsStartupTabSpinner.
   */
  @NonNull
  public final Spinner notesSaveModeSpinner;

  /**
   * This class sets no listener on any button, here or elsewhere in the binding; each Button field
   * only gives access to the view.
   */
  @NonNull
  public final Button notesSaveTokenBtn;

  @NonNull
  public final Button notesTestConnectionBtn;

  /**
   * Nothing in this class writes to this TextView, so it shows the layout's initial text until
   * other code calls setText on it.
   */
  @NonNull
  public final TextView notesTestResultText;

  /**
   * The four settingsActionBtn fields are CheckBox views, even though Btn appears in their names.
   * Each carries a checked state read with isChecked. CheckBox extends Button through
   * CompoundButton, so code typed to Button accepts them as well.
   */
  @NonNull
  public final CheckBox settingsActionBtnAccess;

  @NonNull
  public final CheckBox settingsActionBtnApk;

  @NonNull
  public final CheckBox settingsActionBtnRefresh;

  @NonNull
  public final CheckBox settingsActionBtnWebsite;

  @NonNull
  public final Button settingsAddQuickTriggerButton;

  /**
   * Groups such as settingsApiUrls repeat five names: Container, Content and Header are typed
   * LinearLayout, and Title and Toggle are typed TextView. The same set appears for AppAdmin,
   * Crash, Display, LayoutExport, Logging, NotesSync, Report, ScreenSharing, Webserver and
   * WorkerInstaller. This class sets no listeners or visibility on them, so any link between a
   * header and its content comes from code that uses the binding.
   */
  @NonNull
  public final LinearLayout settingsApiUrlsContainer;

  @NonNull
  public final LinearLayout settingsApiUrlsContent;

  @NonNull
  public final LinearLayout settingsApiUrlsHeader;

  @NonNull
  public final TextView settingsApiUrlsTitle;

  @NonNull
  public final TextView settingsApiUrlsToggle;

  /**
   * settingsApkBaseUrl, settingsApkBuildsPageUrl, settingsOrchestratorApiBase and
   * settingsWorkerControlApiUrl are plain EditText, while settingsAppEventWebhookUrl is a
   * TextInputEditText. Since the latter extends EditText, a helper taking EditText can read all of
   * them with getText().toString().
   */
  @NonNull
  public final EditText settingsApkBaseUrl;

  @NonNull
  public final EditText settingsApkBuildsPageUrl;

  @NonNull
  public final LinearLayout settingsAppAdminContainer;

  @NonNull
  public final LinearLayout settingsAppAdminContent;

  @NonNull
  public final LinearLayout settingsAppAdminHeader;

  @NonNull
  public final TextView settingsAppAdminTitle;

  @NonNull
  public final TextView settingsAppAdminToggle;

  /**
   * Most on/off fields, such as this one, are the framework android.widget.Switch; only
   * settingsTabButtonBorderEnabledSwitch and tabSortEnableSwitch are androidx SwitchCompat. The
   * nearest common base of the two classes is CompoundButton. Code handling both kinds therefore
   * goes through CompoundButton methods such as isChecked, setChecked and
   * setOnCheckedChangeListener.
   */
  @NonNull
  public final Switch settingsAppEventWebhookSwitch;

  @NonNull
  public final TextInputEditText settingsAppEventWebhookUrl;

  @NonNull
  public final Switch settingsBarcodeCapturePhotoSwitch;

  @NonNull
  public final Switch settingsBarcodeDuplicateConfirmSwitch;

  /**
   * The label and the SeekBar after it are separate views. This class does not copy the seek
   * position into the label, so the label changes only when code sets its text. getProgress
   * returns an int within the bar's configured range, for example 0 to 100 when max is 100 and min
   * is left at 0.
   */
  @NonNull
  public final TextView settingsBarcodeScanDisplayDelayLabel;

  @NonNull
  public final SeekBar settingsBarcodeScanDisplayDelaySeek;

  @NonNull
  public final Switch settingsBetaFeaturesSwitch;

  @NonNull
  public final Switch settingsBigTapModeSwitch;

  @NonNull
  public final Switch settingsCameraOverlayModeSwitch;

  @NonNull
  public final Switch settingsCameraSaveMediaSwitch;

  @NonNull
  public final Switch settingsConfirmBeforeExitSwitch;

  @NonNull
  public final Spinner settingsConsoleDetailSpinner;

  @NonNull
  public final Switch settingsCrashAutoReportSwitch;

  @NonNull
  public final LinearLayout settingsCrashContainer;

  @NonNull
  public final LinearLayout settingsCrashContent;

  @NonNull
  public final LinearLayout settingsCrashHeader;

  @NonNull
  public final Switch settingsCrashShowSendReportBtnSwitch;

  @NonNull
  public final TextView settingsCrashTitle;

  @NonNull
  public final TextView settingsCrashToggle;

  @NonNull
  public final Switch settingsDevDebugModeSwitch;

  /**
   * settingsDeviceIdCopyBtn and settingsDeviceIdValue are independent views in this class; any
   * copying of the value text is done by a listener set outside it.
   */
  @NonNull
  public final Button settingsDeviceIdCopyBtn;

  @NonNull
  public final TextView settingsDeviceIdValue;

  /**
   * The Diagnostics group does not follow the five-name pattern. It has Content, Header and
   * settingsDiagnosticsExpandIcon, but no Container, Title or Toggle field, so code written
   * against the other groups' names cannot be reused for it name for name.
   */
  @NonNull
  public final LinearLayout settingsDiagnosticsContent;

  @NonNull
  public final Button settingsDiagnosticsDbPolicyBtn;

  @NonNull
  public final Button settingsDiagnosticsDeviceRegBtn;

  /**
   * Typed TextView, not ImageView, so code that changes it uses TextView calls such as setText;
   * ImageView methods like setImageResource are not available on this field.
   */
  @NonNull
  public final TextView settingsDiagnosticsExpandIcon;

  @NonNull
  public final LinearLayout settingsDiagnosticsHeader;

  @NonNull
  public final Button settingsDiagnosticsSettingsImpactBtn;

  @NonNull
  public final Button settingsDiagnosticsTabColorsBtn;

  @NonNull
  public final Button settingsDiagnosticsTabConfigBtn;

  @NonNull
  public final Button settingsDiagnosticsTabsHealthBtn;

  /**
   * Display and Report have the five-name set but no settingsSection CardView. CardView fields
   * exist only for ApiUrls, AppAdmin, Crash, Diagnostics, LayoutExport, Logging, NotesSync,
   * ScreenSharing, Webserver and WorkerInstaller, so showing or hiding a whole Display or Report
   * block has to go through its Container field.
   */
  @NonNull
  public final LinearLayout settingsDisplayContainer;

  @NonNull
  public final LinearLayout settingsDisplayContent;

  @NonNull
  public final LinearLayout settingsDisplayHeader;

  @NonNull
  public final TextView settingsDisplayTitle;

  @NonNull
  public final TextView settingsDisplayToggle;

  @NonNull
  public final Switch settingsDraggableOverlaySwitch;

  @NonNull
  public final Button settingsExportBtn;

  /**
   * Like the other result and status TextViews in this binding, it is only a view reference; any
   * status text comes from code that calls setText on it.
   */
  @NonNull
  public final TextView settingsExportStatusText;

  @NonNull
  public final Switch settingsForceMobileViewerTabSwitch;

  @NonNull
  public final Button settingsImportBtn;

  @NonNull
  public final Switch settingsKeepScreenOnSwitch;

  @NonNull
  public final LinearLayout settingsLayoutExportContainer;

  @NonNull
  public final LinearLayout settingsLayoutExportContent;

  @NonNull
  public final LinearLayout settingsLayoutExportHeader;

  @NonNull
  public final TextView settingsLayoutExportTitle;

  @NonNull
  public final TextView settingsLayoutExportToggle;

  /**
   * Named without a Switch suffix, as are settingsShowActionButtonsBar and settingsShowFab, yet
   * typed android.widget.Switch. The field type, not the name, decides which calls and listeners
   * apply.
   */
  @NonNull
  public final Switch settingsLocationShowShareDialog;

  @NonNull
  public final LinearLayout settingsLoggingContainer;

  @NonNull
  public final LinearLayout settingsLoggingContent;

  @NonNull
  public final LinearLayout settingsLoggingHeader;

  @NonNull
  public final TextView settingsLoggingTitle;

  @NonNull
  public final TextView settingsLoggingToggle;

  @NonNull
  public final Switch settingsMenuPreviewInTabSwitch;

  @NonNull
  public final LinearLayout settingsNotesSyncContainer;

  @NonNull
  public final LinearLayout settingsNotesSyncContent;

  @NonNull
  public final LinearLayout settingsNotesSyncHeader;

  @NonNull
  public final TextView settingsNotesSyncTitle;

  @NonNull
  public final TextView settingsNotesSyncToggle;

  @NonNull
  public final Button settingsOpenTasksAdminBtn;

  @NonNull
  public final EditText settingsOrchestratorApiBase;

  /**
   * Typed LinearLayout, as is settingsSectionActionButtons. Both are View subclasses like the
   * CardView sections, so View calls such as setVisibility work on all of them alike.
   */
  @NonNull
  public final LinearLayout settingsOverlaySection;

  @NonNull
  public final Switch settingsQuickTriggerLockSwitch;

  @NonNull
  public final Button settingsReportBtn;

  @NonNull
  public final LinearLayout settingsReportContainer;

  @NonNull
  public final LinearLayout settingsReportContent;

  @NonNull
  public final LinearLayout settingsReportHeader;

  @NonNull
  public final TextView settingsReportTitle;

  @NonNull
  public final TextView settingsReportToggle;

  @NonNull
  public final Spinner settingsScreenOrientationSpinner;

  @NonNull
  public final TextView settingsScreenSharingCodeText;

  @NonNull
  public final LinearLayout settingsScreenSharingContainer;

  @NonNull
  public final LinearLayout settingsScreenSharingContent;

  @NonNull
  public final LinearLayout settingsScreenSharingHeader;

  @NonNull
  public final Button settingsScreenSharingStartBtn;

  @NonNull
  public final Button settingsScreenSharingStopBtn;

  @NonNull
  public final TextView settingsScreenSharingTitle;

  @NonNull
  public final TextView settingsScreenSharingToggle;

  @NonNull
  public final TextView settingsScreenSharingViewerLinkText;

  @NonNull
  public final Switch settingsSearchContextAwareSwitch;

  @NonNull
  public final Switch settingsSearchDefaultVisibleSwitch;

  /**
   * The only settingsSection field typed LinearLayout; the rest with that prefix are CardView. A
   * loop over all section fields therefore needs View or ViewGroup as its element type, because
   * CardView would reject this one.
   */
  @NonNull
  public final LinearLayout settingsSectionActionButtons;

  @NonNull
  public final CardView settingsSectionApiUrls;

  @NonNull
  public final CardView settingsSectionAppAdmin;

  @NonNull
  public final CardView settingsSectionCrash;

  @NonNull
  public final CardView settingsSectionDiagnostics;

  @NonNull
  public final CardView settingsSectionLayoutExport;

  @NonNull
  public final CardView settingsSectionLogging;

  @NonNull
  public final CardView settingsSectionNotesSync;

  @NonNull
  public final CardView settingsSectionScreenSharing;

  @NonNull
  public final CardView settingsSectionWebserver;

  @NonNull
  public final CardView settingsSectionWorkerInstaller;

  @NonNull
  public final Switch settingsShowActionButtonsBar;

  @NonNull
  public final Switch settingsShowAgentComsStatusBarSwitch;

  @NonNull
  public final Switch settingsShowDeviceStatusBarSwitch;

  @NonNull
  public final Switch settingsShowFab;

  @NonNull
  public final Switch settingsShowGlobalQuickNoteSwitch;

  @NonNull
  public final Switch settingsShowLocationButtonSwitch;

  @NonNull
  public final Button settingsSignUpBtn;

  @NonNull
  public final Button settingsSimulateCrashBtn;

  /**
   * Plain EditText, and this class sets no input type or range on it. A minutes value arrives as
   * text from getText. Non-numeric text such as "abc" makes Integer.parseInt throw
   * NumberFormatException, so conversion and limits belong to the reading code.
   */
  @NonNull
  public final EditText settingsSiteTimerMilestoneMinutes;

  @NonNull
  public final Spinner settingsStartupTabSpinner;

  @NonNull
  public final Switch settingsSubmitLogsToApiSwitch;

  /**
   * Border, Height and Spacing each come as a Dec button, an Inc button and a Label, and
   * GridColumns follows the same trio further down. The class holds no counters, so each label
   * shows only what code last set on it.
   */
  @NonNull
  public final Button settingsTabButtonBorderDecBtn;

  /**
   * One of the two SwitchCompat fields. It takes the same CompoundButton.OnCheckedChangeListener
   * as the Switch fields, but the framework Switch fields cannot be cast to its type.
   */
  @NonNull
  public final SwitchCompat settingsTabButtonBorderEnabledSwitch;

  @NonNull
  public final Button settingsTabButtonBorderIncBtn;

  @NonNull
  public final TextView settingsTabButtonBorderLabel;

  @NonNull
  public final Button settingsTabButtonHeightDecBtn;

  @NonNull
  public final Button settingsTabButtonHeightIncBtn;

  @NonNull
  public final TextView settingsTabButtonHeightLabel;

  @NonNull
  public final Button settingsTabButtonSpacingDecBtn;

  @NonNull
  public final Button settingsTabButtonSpacingIncBtn;

  @NonNull
  public final TextView settingsTabButtonSpacingLabel;

  /**
   * Not looked up by id. bind assigns it from the same cast as rootView, so it is identical to
   * getRoot(), and it is non-null even though bind never null-checks it.
   */
  @NonNull
  public final ScrollView settingsTabContent;

  @NonNull
  public final Button settingsTabGridColumnsDecBtn;

  @NonNull
  public final Button settingsTabGridColumnsIncBtn;

  @NonNull
  public final TextView settingsTabGridColumnsLabel;

  @NonNull
  public final Button settingsTestServerConnectionBtn;

  @NonNull
  public final TextView settingsTestServerResultText;

  /**
   * A TextView rather than an EditText, so unlike the URL fields it takes no user input and shows
   * only text set by the layout or by code.
   */
  @NonNull
  public final TextView settingsThemeBaseUrlDisplay;

  @NonNull
  public final Button settingsThemeTestAuthBtn;

  @NonNull
  public final Button settingsThemeTestConnectionBtn;

  @NonNull
  public final TextView settingsThemeTestResultText;

  /**
   * settingsThemeToken, settingsUnlockToken and notesApiTokenInput are TextInputEditText; this
   * class neither reads nor keeps their text.
   */
  @NonNull
  public final TextInputEditText settingsThemeToken;

  @NonNull
  public final TextView settingsToolTabPaddingLabel;

  /**
   * The second SeekBar with its own label. As with the barcode delay pair, this class does not
   * connect bar and label.
   */
  @NonNull
  public final SeekBar settingsToolTabPaddingSeek;

  @NonNull
  public final TextView settingsUnlockStatus;

  @NonNull
  public final TextInputEditText settingsUnlockToken;

  @NonNull
  public final Switch settingsUvcFullScreenSwitch;

  @NonNull
  public final Button settingsValidateTokenBtn;

  @NonNull
  public final Button settingsViewUserReportsBtn;

  @NonNull
  public final EditText settingsVoiceHotwordInput;

  @NonNull
  public final LinearLayout settingsWebserverContainer;

  @NonNull
  public final LinearLayout settingsWebserverContent;

  @NonNull
  public final Switch settingsWebserverEnabledSwitch;

  @NonNull
  public final LinearLayout settingsWebserverHeader;

  /**
   * Plain EditText: the port comes back from getText as text, and this class applies no
   * digits-only input type or range. Conversion, for example with Integer.parseInt, throws
   * NumberFormatException on non-numeric text and needs its own bounds check.
   */
  @NonNull
  public final EditText settingsWebserverPort;

  @NonNull
  public final EditText settingsWebserverRootPath;

  @NonNull
  public final Button settingsWebserverStartStopBtn;

  @NonNull
  public final TextView settingsWebserverTitle;

  @NonNull
  public final TextView settingsWebserverToggle;

  @NonNull
  public final TextView settingsWebserverUrlText;

  @NonNull
  public final EditText settingsWorkerControlApiUrl;

  @NonNull
  public final LinearLayout settingsWorkerInstallerContainer;

  @NonNull
  public final LinearLayout settingsWorkerInstallerContent;

  @NonNull
  public final Button settingsWorkerInstallerCopyToUsbBtn;

  @NonNull
  public final LinearLayout settingsWorkerInstallerHeader;

  @NonNull
  public final Button settingsWorkerInstallerPrepareBtn;

  @NonNull
  public final Button settingsWorkerInstallerStartServerBtn;

  @NonNull
  public final TextView settingsWorkerInstallerStatusText;

  @NonNull
  public final TextView settingsWorkerInstallerTitle;

  @NonNull
  public final TextView settingsWorkerInstallerToggle;

  @NonNull
  public final TextView settingsWorkerInstallerUrlText;

  /**
   * Four sort buttons plus tabSortEnableSwitch, a SwitchCompat. They come last in bind's order
   * because their names sort after every settings-prefixed name, so a missing tabSort view is
   * reported only when all settings lookups have succeeded.
   */
  @NonNull
  public final Button tabSortAzBtn;

  /**
   * The second SwitchCompat. Its type matches settingsTabButtonBorderEnabledSwitch, not the
   * android.widget.Switch fields.
   */
  @NonNull
  public final SwitchCompat tabSortEnableSwitch;

  @NonNull
  public final Button tabSortLastUsedBtn;

  @NonNull
  public final Button tabSortMostUsedBtn;

  @NonNull
  public final Button tabSortZaBtn;

  /**
   * Takes every view in the same order as the field declarations. Many neighbouring parameters
   * share a type, such as the runs of Button and TextView parameters. A swapped pair in the call
   * from bind therefore still compiles but binds each field to the other's view, so the parameter
   * list and that call must stay in step. There are no null checks here because bind, the only
   * caller, has already checked each value.
   */
  private TabSettingsBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText notesApiTokenInput, @NonNull Spinner notesSaveModeSpinner,
      @NonNull Button notesSaveTokenBtn, @NonNull Button notesTestConnectionBtn,
      @NonNull TextView notesTestResultText, @NonNull CheckBox settingsActionBtnAccess,
      @NonNull CheckBox settingsActionBtnApk, @NonNull CheckBox settingsActionBtnRefresh,
      @NonNull CheckBox settingsActionBtnWebsite, @NonNull Button settingsAddQuickTriggerButton,
      @NonNull LinearLayout settingsApiUrlsContainer, @NonNull LinearLayout settingsApiUrlsContent,
      @NonNull LinearLayout settingsApiUrlsHeader, @NonNull TextView settingsApiUrlsTitle,
      @NonNull TextView settingsApiUrlsToggle, @NonNull EditText settingsApkBaseUrl,
      @NonNull EditText settingsApkBuildsPageUrl, @NonNull LinearLayout settingsAppAdminContainer,
      @NonNull LinearLayout settingsAppAdminContent, @NonNull LinearLayout settingsAppAdminHeader,
      @NonNull TextView settingsAppAdminTitle, @NonNull TextView settingsAppAdminToggle,
      @NonNull Switch settingsAppEventWebhookSwitch,
      @NonNull TextInputEditText settingsAppEventWebhookUrl,
      @NonNull Switch settingsBarcodeCapturePhotoSwitch,
      @NonNull Switch settingsBarcodeDuplicateConfirmSwitch,
      @NonNull TextView settingsBarcodeScanDisplayDelayLabel,
      @NonNull SeekBar settingsBarcodeScanDisplayDelaySeek, @NonNull Switch settingsBetaFeaturesSwitch,
      @NonNull Switch settingsBigTapModeSwitch, @NonNull Switch settingsCameraOverlayModeSwitch,
      @NonNull Switch settingsCameraSaveMediaSwitch, @NonNull Switch settingsConfirmBeforeExitSwitch,
      @NonNull Spinner settingsConsoleDetailSpinner, @NonNull Switch settingsCrashAutoReportSwitch,
      @NonNull LinearLayout settingsCrashContainer, @NonNull LinearLayout settingsCrashContent,
      @NonNull LinearLayout settingsCrashHeader,
      @NonNull Switch settingsCrashShowSendReportBtnSwitch, @NonNull TextView settingsCrashTitle,
      @NonNull TextView settingsCrashToggle, @NonNull Switch settingsDevDebugModeSwitch,
      @NonNull Button settingsDeviceIdCopyBtn, @NonNull TextView settingsDeviceIdValue,
      @NonNull LinearLayout settingsDiagnosticsContent,
      @NonNull Button settingsDiagnosticsDbPolicyBtn,
      @NonNull Button settingsDiagnosticsDeviceRegBtn,
      @NonNull TextView settingsDiagnosticsExpandIcon,
      @NonNull LinearLayout settingsDiagnosticsHeader,
      @NonNull Button settingsDiagnosticsSettingsImpactBtn,
      @NonNull Button settingsDiagnosticsTabColorsBtn,
      @NonNull Button settingsDiagnosticsTabConfigBtn,
      @NonNull Button settingsDiagnosticsTabsHealthBtn,
      @NonNull LinearLayout settingsDisplayContainer,
      @NonNull LinearLayout settingsDisplayContent, @NonNull LinearLayout settingsDisplayHeader,
      @NonNull TextView settingsDisplayTitle, @NonNull TextView settingsDisplayToggle,
      @NonNull Switch settingsDraggableOverlaySwitch, @NonNull Button settingsExportBtn,
      @NonNull TextView settingsExportStatusText, @NonNull Switch settingsForceMobileViewerTabSwitch,
      @NonNull Button settingsImportBtn, @NonNull Switch settingsKeepScreenOnSwitch,
      @NonNull LinearLayout settingsLayoutExportContainer,
      @NonNull LinearLayout settingsLayoutExportContent,
      @NonNull LinearLayout settingsLayoutExportHeader,
      @NonNull TextView settingsLayoutExportTitle, @NonNull TextView settingsLayoutExportToggle,
      @NonNull Switch settingsLocationShowShareDialog,
      @NonNull LinearLayout settingsLoggingContainer, @NonNull LinearLayout settingsLoggingContent,
      @NonNull LinearLayout settingsLoggingHeader, @NonNull TextView settingsLoggingTitle,
      @NonNull TextView settingsLoggingToggle, @NonNull Switch settingsMenuPreviewInTabSwitch,
      @NonNull LinearLayout settingsNotesSyncContainer,
      @NonNull LinearLayout settingsNotesSyncContent,
      @NonNull LinearLayout settingsNotesSyncHeader, @NonNull TextView settingsNotesSyncTitle,
      @NonNull TextView settingsNotesSyncToggle, @NonNull Button settingsOpenTasksAdminBtn,
      @NonNull EditText settingsOrchestratorApiBase, @NonNull LinearLayout settingsOverlaySection,
      @NonNull Switch settingsQuickTriggerLockSwitch, @NonNull Button settingsReportBtn,
      @NonNull LinearLayout settingsReportContainer, @NonNull LinearLayout settingsReportContent,
      @NonNull LinearLayout settingsReportHeader, @NonNull TextView settingsReportTitle,
      @NonNull TextView settingsReportToggle, @NonNull Spinner settingsScreenOrientationSpinner,
      @NonNull TextView settingsScreenSharingCodeText,
      @NonNull LinearLayout settingsScreenSharingContainer,
      @NonNull LinearLayout settingsScreenSharingContent,
      @NonNull LinearLayout settingsScreenSharingHeader,
      @NonNull Button settingsScreenSharingStartBtn, @NonNull Button settingsScreenSharingStopBtn,
      @NonNull TextView settingsScreenSharingTitle, @NonNull TextView settingsScreenSharingToggle,
      @NonNull TextView settingsScreenSharingViewerLinkText,
      @NonNull Switch settingsSearchContextAwareSwitch,
      @NonNull Switch settingsSearchDefaultVisibleSwitch,
      @NonNull LinearLayout settingsSectionActionButtons, @NonNull CardView settingsSectionApiUrls,
      @NonNull CardView settingsSectionAppAdmin, @NonNull CardView settingsSectionCrash,
      @NonNull CardView settingsSectionDiagnostics, @NonNull CardView settingsSectionLayoutExport,
      @NonNull CardView settingsSectionLogging, @NonNull CardView settingsSectionNotesSync,
      @NonNull CardView settingsSectionScreenSharing, @NonNull CardView settingsSectionWebserver,
      @NonNull CardView settingsSectionWorkerInstaller,
      @NonNull Switch settingsShowActionButtonsBar,
      @NonNull Switch settingsShowAgentComsStatusBarSwitch,
      @NonNull Switch settingsShowDeviceStatusBarSwitch, @NonNull Switch settingsShowFab,
      @NonNull Switch settingsShowGlobalQuickNoteSwitch,
      @NonNull Switch settingsShowLocationButtonSwitch, @NonNull Button settingsSignUpBtn,
      @NonNull Button settingsSimulateCrashBtn,
      @NonNull EditText settingsSiteTimerMilestoneMinutes,
      @NonNull Spinner settingsStartupTabSpinner, @NonNull Switch settingsSubmitLogsToApiSwitch,
      @NonNull Button settingsTabButtonBorderDecBtn,
      @NonNull SwitchCompat settingsTabButtonBorderEnabledSwitch,
      @NonNull Button settingsTabButtonBorderIncBtn,
      @NonNull TextView settingsTabButtonBorderLabel,
      @NonNull Button settingsTabButtonHeightDecBtn,
      @NonNull Button settingsTabButtonHeightIncBtn,
      @NonNull TextView settingsTabButtonHeightLabel,
      @NonNull Button settingsTabButtonSpacingDecBtn,
      @NonNull Button settingsTabButtonSpacingIncBtn,
      @NonNull TextView settingsTabButtonSpacingLabel, @NonNull ScrollView settingsTabContent,
      @NonNull Button settingsTabGridColumnsDecBtn, @NonNull Button settingsTabGridColumnsIncBtn,
      @NonNull TextView settingsTabGridColumnsLabel,
      @NonNull Button settingsTestServerConnectionBtn,
      @NonNull TextView settingsTestServerResultText,
      @NonNull TextView settingsThemeBaseUrlDisplay, @NonNull Button settingsThemeTestAuthBtn,
      @NonNull Button settingsThemeTestConnectionBtn,
      @NonNull TextView settingsThemeTestResultText,
      @NonNull TextInputEditText settingsThemeToken,
      @NonNull TextView settingsToolTabPaddingLabel, @NonNull SeekBar settingsToolTabPaddingSeek,
      @NonNull TextView settingsUnlockStatus, @NonNull TextInputEditText settingsUnlockToken,
      @NonNull Switch settingsUvcFullScreenSwitch, @NonNull Button settingsValidateTokenBtn,
      @NonNull Button settingsViewUserReportsBtn, @NonNull EditText settingsVoiceHotwordInput,
      @NonNull LinearLayout settingsWebserverContainer,
      @NonNull LinearLayout settingsWebserverContent,
      @NonNull Switch settingsWebserverEnabledSwitch,
      @NonNull LinearLayout settingsWebserverHeader, @NonNull EditText settingsWebserverPort,
      @NonNull EditText settingsWebserverRootPath, @NonNull Button settingsWebserverStartStopBtn,
      @NonNull TextView settingsWebserverTitle, @NonNull TextView settingsWebserverToggle,
      @NonNull TextView settingsWebserverUrlText, @NonNull EditText settingsWorkerControlApiUrl,
      @NonNull LinearLayout settingsWorkerInstallerContainer,
      @NonNull LinearLayout settingsWorkerInstallerContent,
      @NonNull Button settingsWorkerInstallerCopyToUsbBtn,
      @NonNull LinearLayout settingsWorkerInstallerHeader,
      @NonNull Button settingsWorkerInstallerPrepareBtn,
      @NonNull Button settingsWorkerInstallerStartServerBtn,
      @NonNull TextView settingsWorkerInstallerStatusText,
      @NonNull TextView settingsWorkerInstallerTitle,
      @NonNull TextView settingsWorkerInstallerToggle,
      @NonNull TextView settingsWorkerInstallerUrlText, @NonNull Button tabSortAzBtn,
      @NonNull SwitchCompat tabSortEnableSwitch, @NonNull Button tabSortLastUsedBtn,
      @NonNull Button tabSortMostUsedBtn, @NonNull Button tabSortZaBtn) {
    // The assignments have no side effects, so their order does not change behavior. rootView and
    // settingsTabContent receive the same object from bind.
    this.rootView = rootView;
    this.notesApiTokenInput = notesApiTokenInput;
    this.notesSaveModeSpinner = notesSaveModeSpinner;
    this.notesSaveTokenBtn = notesSaveTokenBtn;
    this.notesTestConnectionBtn = notesTestConnectionBtn;
    this.notesTestResultText = notesTestResultText;
    this.settingsActionBtnAccess = settingsActionBtnAccess;
    this.settingsActionBtnApk = settingsActionBtnApk;
    this.settingsActionBtnRefresh = settingsActionBtnRefresh;
    this.settingsActionBtnWebsite = settingsActionBtnWebsite;
    this.settingsAddQuickTriggerButton = settingsAddQuickTriggerButton;
    this.settingsApiUrlsContainer = settingsApiUrlsContainer;
    this.settingsApiUrlsContent = settingsApiUrlsContent;
    this.settingsApiUrlsHeader = settingsApiUrlsHeader;
    this.settingsApiUrlsTitle = settingsApiUrlsTitle;
    this.settingsApiUrlsToggle = settingsApiUrlsToggle;
    this.settingsApkBaseUrl = settingsApkBaseUrl;
    this.settingsApkBuildsPageUrl = settingsApkBuildsPageUrl;
    this.settingsAppAdminContainer = settingsAppAdminContainer;
    this.settingsAppAdminContent = settingsAppAdminContent;
    this.settingsAppAdminHeader = settingsAppAdminHeader;
    this.settingsAppAdminTitle = settingsAppAdminTitle;
    this.settingsAppAdminToggle = settingsAppAdminToggle;
    this.settingsAppEventWebhookSwitch = settingsAppEventWebhookSwitch;
    this.settingsAppEventWebhookUrl = settingsAppEventWebhookUrl;
    this.settingsBarcodeCapturePhotoSwitch = settingsBarcodeCapturePhotoSwitch;
    this.settingsBarcodeDuplicateConfirmSwitch = settingsBarcodeDuplicateConfirmSwitch;
    this.settingsBarcodeScanDisplayDelayLabel = settingsBarcodeScanDisplayDelayLabel;
    this.settingsBarcodeScanDisplayDelaySeek = settingsBarcodeScanDisplayDelaySeek;
    this.settingsBetaFeaturesSwitch = settingsBetaFeaturesSwitch;
    this.settingsBigTapModeSwitch = settingsBigTapModeSwitch;
    this.settingsCameraOverlayModeSwitch = settingsCameraOverlayModeSwitch;
    this.settingsCameraSaveMediaSwitch = settingsCameraSaveMediaSwitch;
    this.settingsConfirmBeforeExitSwitch = settingsConfirmBeforeExitSwitch;
    this.settingsConsoleDetailSpinner = settingsConsoleDetailSpinner;
    this.settingsCrashAutoReportSwitch = settingsCrashAutoReportSwitch;
    this.settingsCrashContainer = settingsCrashContainer;
    this.settingsCrashContent = settingsCrashContent;
    this.settingsCrashHeader = settingsCrashHeader;
    this.settingsCrashShowSendReportBtnSwitch = settingsCrashShowSendReportBtnSwitch;
    this.settingsCrashTitle = settingsCrashTitle;
    this.settingsCrashToggle = settingsCrashToggle;
    this.settingsDevDebugModeSwitch = settingsDevDebugModeSwitch;
    this.settingsDeviceIdCopyBtn = settingsDeviceIdCopyBtn;
    this.settingsDeviceIdValue = settingsDeviceIdValue;
    this.settingsDiagnosticsContent = settingsDiagnosticsContent;
    this.settingsDiagnosticsDbPolicyBtn = settingsDiagnosticsDbPolicyBtn;
    this.settingsDiagnosticsDeviceRegBtn = settingsDiagnosticsDeviceRegBtn;
    this.settingsDiagnosticsExpandIcon = settingsDiagnosticsExpandIcon;
    this.settingsDiagnosticsHeader = settingsDiagnosticsHeader;
    this.settingsDiagnosticsSettingsImpactBtn = settingsDiagnosticsSettingsImpactBtn;
    this.settingsDiagnosticsTabColorsBtn = settingsDiagnosticsTabColorsBtn;
    this.settingsDiagnosticsTabConfigBtn = settingsDiagnosticsTabConfigBtn;
    this.settingsDiagnosticsTabsHealthBtn = settingsDiagnosticsTabsHealthBtn;
    this.settingsDisplayContainer = settingsDisplayContainer;
    this.settingsDisplayContent = settingsDisplayContent;
    this.settingsDisplayHeader = settingsDisplayHeader;
    this.settingsDisplayTitle = settingsDisplayTitle;
    this.settingsDisplayToggle = settingsDisplayToggle;
    this.settingsDraggableOverlaySwitch = settingsDraggableOverlaySwitch;
    this.settingsExportBtn = settingsExportBtn;
    this.settingsExportStatusText = settingsExportStatusText;
    this.settingsForceMobileViewerTabSwitch = settingsForceMobileViewerTabSwitch;
    this.settingsImportBtn = settingsImportBtn;
    this.settingsKeepScreenOnSwitch = settingsKeepScreenOnSwitch;
    this.settingsLayoutExportContainer = settingsLayoutExportContainer;
    this.settingsLayoutExportContent = settingsLayoutExportContent;
    this.settingsLayoutExportHeader = settingsLayoutExportHeader;
    this.settingsLayoutExportTitle = settingsLayoutExportTitle;
    this.settingsLayoutExportToggle = settingsLayoutExportToggle;
    this.settingsLocationShowShareDialog = settingsLocationShowShareDialog;
    this.settingsLoggingContainer = settingsLoggingContainer;
    this.settingsLoggingContent = settingsLoggingContent;
    this.settingsLoggingHeader = settingsLoggingHeader;
    this.settingsLoggingTitle = settingsLoggingTitle;
    this.settingsLoggingToggle = settingsLoggingToggle;
    this.settingsMenuPreviewInTabSwitch = settingsMenuPreviewInTabSwitch;
    this.settingsNotesSyncContainer = settingsNotesSyncContainer;
    this.settingsNotesSyncContent = settingsNotesSyncContent;
    this.settingsNotesSyncHeader = settingsNotesSyncHeader;
    this.settingsNotesSyncTitle = settingsNotesSyncTitle;
    this.settingsNotesSyncToggle = settingsNotesSyncToggle;
    this.settingsOpenTasksAdminBtn = settingsOpenTasksAdminBtn;
    this.settingsOrchestratorApiBase = settingsOrchestratorApiBase;
    this.settingsOverlaySection = settingsOverlaySection;
    this.settingsQuickTriggerLockSwitch = settingsQuickTriggerLockSwitch;
    this.settingsReportBtn = settingsReportBtn;
    this.settingsReportContainer = settingsReportContainer;
    this.settingsReportContent = settingsReportContent;
    this.settingsReportHeader = settingsReportHeader;
    this.settingsReportTitle = settingsReportTitle;
    this.settingsReportToggle = settingsReportToggle;
    this.settingsScreenOrientationSpinner = settingsScreenOrientationSpinner;
    this.settingsScreenSharingCodeText = settingsScreenSharingCodeText;
    this.settingsScreenSharingContainer = settingsScreenSharingContainer;
    this.settingsScreenSharingContent = settingsScreenSharingContent;
    this.settingsScreenSharingHeader = settingsScreenSharingHeader;
    this.settingsScreenSharingStartBtn = settingsScreenSharingStartBtn;
    this.settingsScreenSharingStopBtn = settingsScreenSharingStopBtn;
    this.settingsScreenSharingTitle = settingsScreenSharingTitle;
    this.settingsScreenSharingToggle = settingsScreenSharingToggle;
    this.settingsScreenSharingViewerLinkText = settingsScreenSharingViewerLinkText;
    this.settingsSearchContextAwareSwitch = settingsSearchContextAwareSwitch;
    this.settingsSearchDefaultVisibleSwitch = settingsSearchDefaultVisibleSwitch;
    this.settingsSectionActionButtons = settingsSectionActionButtons;
    this.settingsSectionApiUrls = settingsSectionApiUrls;
    this.settingsSectionAppAdmin = settingsSectionAppAdmin;
    this.settingsSectionCrash = settingsSectionCrash;
    this.settingsSectionDiagnostics = settingsSectionDiagnostics;
    this.settingsSectionLayoutExport = settingsSectionLayoutExport;
    this.settingsSectionLogging = settingsSectionLogging;
    this.settingsSectionNotesSync = settingsSectionNotesSync;
    this.settingsSectionScreenSharing = settingsSectionScreenSharing;
    this.settingsSectionWebserver = settingsSectionWebserver;
    this.settingsSectionWorkerInstaller = settingsSectionWorkerInstaller;
    this.settingsShowActionButtonsBar = settingsShowActionButtonsBar;
    this.settingsShowAgentComsStatusBarSwitch = settingsShowAgentComsStatusBarSwitch;
    this.settingsShowDeviceStatusBarSwitch = settingsShowDeviceStatusBarSwitch;
    this.settingsShowFab = settingsShowFab;
    this.settingsShowGlobalQuickNoteSwitch = settingsShowGlobalQuickNoteSwitch;
    this.settingsShowLocationButtonSwitch = settingsShowLocationButtonSwitch;
    this.settingsSignUpBtn = settingsSignUpBtn;
    this.settingsSimulateCrashBtn = settingsSimulateCrashBtn;
    this.settingsSiteTimerMilestoneMinutes = settingsSiteTimerMilestoneMinutes;
    this.settingsStartupTabSpinner = settingsStartupTabSpinner;
    this.settingsSubmitLogsToApiSwitch = settingsSubmitLogsToApiSwitch;
    this.settingsTabButtonBorderDecBtn = settingsTabButtonBorderDecBtn;
    this.settingsTabButtonBorderEnabledSwitch = settingsTabButtonBorderEnabledSwitch;
    this.settingsTabButtonBorderIncBtn = settingsTabButtonBorderIncBtn;
    this.settingsTabButtonBorderLabel = settingsTabButtonBorderLabel;
    this.settingsTabButtonHeightDecBtn = settingsTabButtonHeightDecBtn;
    this.settingsTabButtonHeightIncBtn = settingsTabButtonHeightIncBtn;
    this.settingsTabButtonHeightLabel = settingsTabButtonHeightLabel;
    this.settingsTabButtonSpacingDecBtn = settingsTabButtonSpacingDecBtn;
    this.settingsTabButtonSpacingIncBtn = settingsTabButtonSpacingIncBtn;
    this.settingsTabButtonSpacingLabel = settingsTabButtonSpacingLabel;
    // Same reference as rootView, taken from bind's cast rather than from a lookup. Both fields
    // are final, so they can never diverge.
    this.settingsTabContent = settingsTabContent;
    this.settingsTabGridColumnsDecBtn = settingsTabGridColumnsDecBtn;
    this.settingsTabGridColumnsIncBtn = settingsTabGridColumnsIncBtn;
    this.settingsTabGridColumnsLabel = settingsTabGridColumnsLabel;
    this.settingsTestServerConnectionBtn = settingsTestServerConnectionBtn;
    this.settingsTestServerResultText = settingsTestServerResultText;
    this.settingsThemeBaseUrlDisplay = settingsThemeBaseUrlDisplay;
    this.settingsThemeTestAuthBtn = settingsThemeTestAuthBtn;
    this.settingsThemeTestConnectionBtn = settingsThemeTestConnectionBtn;
    this.settingsThemeTestResultText = settingsThemeTestResultText;
    this.settingsThemeToken = settingsThemeToken;
    this.settingsToolTabPaddingLabel = settingsToolTabPaddingLabel;
    this.settingsToolTabPaddingSeek = settingsToolTabPaddingSeek;
    this.settingsUnlockStatus = settingsUnlockStatus;
    this.settingsUnlockToken = settingsUnlockToken;
    this.settingsUvcFullScreenSwitch = settingsUvcFullScreenSwitch;
    this.settingsValidateTokenBtn = settingsValidateTokenBtn;
    this.settingsViewUserReportsBtn = settingsViewUserReportsBtn;
    this.settingsVoiceHotwordInput = settingsVoiceHotwordInput;
    this.settingsWebserverContainer = settingsWebserverContainer;
    this.settingsWebserverContent = settingsWebserverContent;
    this.settingsWebserverEnabledSwitch = settingsWebserverEnabledSwitch;
    this.settingsWebserverHeader = settingsWebserverHeader;
    this.settingsWebserverPort = settingsWebserverPort;
    this.settingsWebserverRootPath = settingsWebserverRootPath;
    this.settingsWebserverStartStopBtn = settingsWebserverStartStopBtn;
    this.settingsWebserverTitle = settingsWebserverTitle;
    this.settingsWebserverToggle = settingsWebserverToggle;
    this.settingsWebserverUrlText = settingsWebserverUrlText;
    this.settingsWorkerControlApiUrl = settingsWorkerControlApiUrl;
    this.settingsWorkerInstallerContainer = settingsWorkerInstallerContainer;
    this.settingsWorkerInstallerContent = settingsWorkerInstallerContent;
    this.settingsWorkerInstallerCopyToUsbBtn = settingsWorkerInstallerCopyToUsbBtn;
    this.settingsWorkerInstallerHeader = settingsWorkerInstallerHeader;
    this.settingsWorkerInstallerPrepareBtn = settingsWorkerInstallerPrepareBtn;
    this.settingsWorkerInstallerStartServerBtn = settingsWorkerInstallerStartServerBtn;
    this.settingsWorkerInstallerStatusText = settingsWorkerInstallerStatusText;
    this.settingsWorkerInstallerTitle = settingsWorkerInstallerTitle;
    this.settingsWorkerInstallerToggle = settingsWorkerInstallerToggle;
    this.settingsWorkerInstallerUrlText = settingsWorkerInstallerUrlText;
    this.tabSortAzBtn = tabSortAzBtn;
    this.tabSortEnableSwitch = tabSortEnableSwitch;
    this.tabSortLastUsedBtn = tabSortLastUsedBtn;
    this.tabSortMostUsedBtn = tabSortMostUsedBtn;
    // After the last assignment every field is set exactly once and can never be reassigned. Views
    // removed from the tree later are still referenced by this object.
    this.tabSortZaBtn = tabSortZaBtn;
  }

  /**
   * Satisfies ViewBinding.getRoot with the narrower ScrollView return type, which Java allows as a
   * covariant override. Callers can use ScrollView methods such as scrollTo or fullScroll without
   * a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. LayoutInflater then has no ViewGroup from which to generate
   * LayoutParams, so the root's layout_ attributes are not applied. The container the root is
   * later added to supplies params instead.
   */
  @NonNull
  public static TabSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // attachToParent is false so that the three-argument overload never calls addView on the null
    // parent.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * called on it directly. When attachToParent is false, parent may be null; if given, it is only
   * used to build the root's LayoutParams.
   */
  @NonNull
  public static TabSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attachToParent is true. With attachToRoot
    // false, LayoutInflater returns the inflated root itself rather than parent, and that root is
    // the view bind needs. Passing parent still lets the inflater build LayoutParams of parent's
    // type from the root's layout_ attributes.
    View root = inflater.inflate(R.layout.tab_settings, parent, false);
    // Attaching is done here instead of by the inflater. addView(View) adds the root as the last
    // child of parent.
    if (attachToParent) {
      // Runs before bind, so if bind then throws for a missing view, the root is already a child
      // of parent.
      parent.addView(root);
    }
    // bind receives the inflated root, not parent, so every lookup searches inside this layout
    // only.
    return bind(root);
  }

  /**
   * Builds a binding from an already inflated tree. rootView must be a ScrollView, and each bound
   * view must be present under it with its declared type. A missing id throws NullPointerException
   * naming that id, and a view of the wrong class throws ClassCastException at its lookup. A root
   * that is not a ScrollView throws ClassCastException at the settingsTabContent cast, provided
   * every earlier lookup succeeded.
   */
  @NonNull
  public static TabSettingsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id kept for the error message.
    int id;
    // A labeled block, not a loop: each break missingId jumps past the return to the error path,
    // skipping all later lookups. Because lookups run in name order, only the first missing view
    // is reported. For example, if settingsShowFab and tabSortZaBtn are both missing, the message
    // names settingsShowFab; once that view is added, the next call names tabSortZaBtn.
    missingId: {
      // id is assigned before each lookup, so on a break it names exactly the lookup that just
      // failed. Leaving out one of these assignments would make the message name the previous view
      // instead.
      id = R.id.notesApiTokenInput;
      // ViewBindings.findChildViewById is generic in its return type, and the declared local type
      // supplies it. The compiler's cast to TextInputEditText throws ClassCastException if the
      // view under this id is a plain EditText or another subclass.
      TextInputEditText notesApiTokenInput = ViewBindings.findChildViewById(rootView, id);
      // A null result means no view with this id was found below the root. This check turns that
      // case into the named NullPointerException after the block, rather than an unnamed one at
      // the first use of the field.
      if (notesApiTokenInput == null) {
        break missingId;
      }

      id = R.id.notesSaveModeSpinner;
      // Cast target Spinner: AppCompatSpinner extends it and passes. A ListView would throw
      // ClassCastException here, before the null check runs, because both extend AdapterView but
      // ListView is not a Spinner.
      Spinner notesSaveModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (notesSaveModeSpinner == null) {
        break missingId;
      }

      id = R.id.notesSaveTokenBtn;
      // Cast target Button. CheckBox, Switch and other CompoundButton views also extend Button, so
      // they would pass this cast if placed under this id.
      Button notesSaveTokenBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesSaveTokenBtn == null) {
        break missingId;
      }

      id = R.id.notesTestConnectionBtn;
      Button notesTestConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesTestConnectionBtn == null) {
        break missingId;
      }

      id = R.id.notesTestResultText;
      // TextView is a base class of Button, EditText and CheckBox, so this cast accepts any of
      // them; only a view outside that hierarchy, such as an ImageView, fails it.
      TextView notesTestResultText = ViewBindings.findChildViewById(rootView, id);
      if (notesTestResultText == null) {
        break missingId;
      }

      id = R.id.settingsActionBtnAccess;
      // CheckBox cast: a Switch under this id fails it, because both extend CompoundButton but
      // neither extends the other.
      CheckBox settingsActionBtnAccess = ViewBindings.findChildViewById(rootView, id);
      if (settingsActionBtnAccess == null) {
        break missingId;
      }

      id = R.id.settingsActionBtnApk;
      CheckBox settingsActionBtnApk = ViewBindings.findChildViewById(rootView, id);
      if (settingsActionBtnApk == null) {
        break missingId;
      }

      id = R.id.settingsActionBtnRefresh;
      CheckBox settingsActionBtnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (settingsActionBtnRefresh == null) {
        break missingId;
      }

      id = R.id.settingsActionBtnWebsite;
      CheckBox settingsActionBtnWebsite = ViewBindings.findChildViewById(rootView, id);
      if (settingsActionBtnWebsite == null) {
        break missingId;
      }

      id = R.id.settingsAddQuickTriggerButton;
      Button settingsAddQuickTriggerButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddQuickTriggerButton == null) {
        break missingId;
      }

      id = R.id.settingsApiUrlsContainer;
      // LinearLayout cast: the class matters here, because other ViewGroups such as FrameLayout or
      // CardView do not extend LinearLayout and would throw ClassCastException.
      LinearLayout settingsApiUrlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsApiUrlsContainer == null) {
        break missingId;
      }

      id = R.id.settingsApiUrlsContent;
      LinearLayout settingsApiUrlsContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsApiUrlsContent == null) {
        break missingId;
      }

      id = R.id.settingsApiUrlsHeader;
      LinearLayout settingsApiUrlsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsApiUrlsHeader == null) {
        break missingId;
      }

      id = R.id.settingsApiUrlsTitle;
      TextView settingsApiUrlsTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsApiUrlsTitle == null) {
        break missingId;
      }

      id = R.id.settingsApiUrlsToggle;
      TextView settingsApiUrlsToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsApiUrlsToggle == null) {
        break missingId;
      }

      id = R.id.settingsApkBaseUrl;
      // EditText cast: a TextInputEditText under this id passes, since it extends EditText, but
      // the field then exposes only EditText's methods.
      EditText settingsApkBaseUrl = ViewBindings.findChildViewById(rootView, id);
      if (settingsApkBaseUrl == null) {
        break missingId;
      }

      id = R.id.settingsApkBuildsPageUrl;
      EditText settingsApkBuildsPageUrl = ViewBindings.findChildViewById(rootView, id);
      if (settingsApkBuildsPageUrl == null) {
        break missingId;
      }

      id = R.id.settingsAppAdminContainer;
      LinearLayout settingsAppAdminContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppAdminContainer == null) {
        break missingId;
      }

      id = R.id.settingsAppAdminContent;
      LinearLayout settingsAppAdminContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppAdminContent == null) {
        break missingId;
      }

      id = R.id.settingsAppAdminHeader;
      LinearLayout settingsAppAdminHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppAdminHeader == null) {
        break missingId;
      }

      id = R.id.settingsAppAdminTitle;
      TextView settingsAppAdminTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppAdminTitle == null) {
        break missingId;
      }

      id = R.id.settingsAppAdminToggle;
      TextView settingsAppAdminToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppAdminToggle == null) {
        break missingId;
      }

      id = R.id.settingsAppEventWebhookSwitch;
      // android.widget.Switch cast: an androidx SwitchCompat under this id would fail it, because
      // SwitchCompat extends CompoundButton directly, not Switch.
      Switch settingsAppEventWebhookSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppEventWebhookSwitch == null) {
        break missingId;
      }

      id = R.id.settingsAppEventWebhookUrl;
      TextInputEditText settingsAppEventWebhookUrl = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppEventWebhookUrl == null) {
        break missingId;
      }

      id = R.id.settingsBarcodeCapturePhotoSwitch;
      Switch settingsBarcodeCapturePhotoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsBarcodeCapturePhotoSwitch == null) {
        break missingId;
      }

      id = R.id.settingsBarcodeDuplicateConfirmSwitch;
      Switch settingsBarcodeDuplicateConfirmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsBarcodeDuplicateConfirmSwitch == null) {
        break missingId;
      }

      id = R.id.settingsBarcodeScanDisplayDelayLabel;
      TextView settingsBarcodeScanDisplayDelayLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsBarcodeScanDisplayDelayLabel == null) {
        break missingId;
      }

      id = R.id.settingsBarcodeScanDisplayDelaySeek;
      // SeekBar cast: a plain ProgressBar under this id fails it, because SeekBar extends
      // ProgressBar and not the reverse.
      SeekBar settingsBarcodeScanDisplayDelaySeek = ViewBindings.findChildViewById(rootView, id);
      if (settingsBarcodeScanDisplayDelaySeek == null) {
        break missingId;
      }

      id = R.id.settingsBetaFeaturesSwitch;
      Switch settingsBetaFeaturesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsBetaFeaturesSwitch == null) {
        break missingId;
      }

      id = R.id.settingsBigTapModeSwitch;
      Switch settingsBigTapModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsBigTapModeSwitch == null) {
        break missingId;
      }

      id = R.id.settingsCameraOverlayModeSwitch;
      Switch settingsCameraOverlayModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsCameraOverlayModeSwitch == null) {
        break missingId;
      }

      id = R.id.settingsCameraSaveMediaSwitch;
      Switch settingsCameraSaveMediaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsCameraSaveMediaSwitch == null) {
        break missingId;
      }

      id = R.id.settingsConfirmBeforeExitSwitch;
      Switch settingsConfirmBeforeExitSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsConfirmBeforeExitSwitch == null) {
        break missingId;
      }

      id = R.id.settingsConsoleDetailSpinner;
      Spinner settingsConsoleDetailSpinner = ViewBindings.findChildViewById(rootView, id);
      if (settingsConsoleDetailSpinner == null) {
        break missingId;
      }

      id = R.id.settingsCrashAutoReportSwitch;
      Switch settingsCrashAutoReportSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsCrashAutoReportSwitch == null) {
        break missingId;
      }

      id = R.id.settingsCrashContainer;
      LinearLayout settingsCrashContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsCrashContainer == null) {
        break missingId;
      }

      id = R.id.settingsCrashContent;
      LinearLayout settingsCrashContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsCrashContent == null) {
        break missingId;
      }

      id = R.id.settingsCrashHeader;
      LinearLayout settingsCrashHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsCrashHeader == null) {
        break missingId;
      }

      id = R.id.settingsCrashShowSendReportBtnSwitch;
      Switch settingsCrashShowSendReportBtnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsCrashShowSendReportBtnSwitch == null) {
        break missingId;
      }

      id = R.id.settingsCrashTitle;
      TextView settingsCrashTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsCrashTitle == null) {
        break missingId;
      }

      id = R.id.settingsCrashToggle;
      TextView settingsCrashToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsCrashToggle == null) {
        break missingId;
      }

      id = R.id.settingsDevDebugModeSwitch;
      Switch settingsDevDebugModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsDevDebugModeSwitch == null) {
        break missingId;
      }

      id = R.id.settingsDeviceIdCopyBtn;
      Button settingsDeviceIdCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsDeviceIdCopyBtn == null) {
        break missingId;
      }

      id = R.id.settingsDeviceIdValue;
      TextView settingsDeviceIdValue = ViewBindings.findChildViewById(rootView, id);
      if (settingsDeviceIdValue == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsContent;
      // The Diagnostics lookups run Content, DbPolicyBtn, DeviceRegBtn, ExpandIcon, Header, then
      // the SettingsImpact and Tab buttons, following name order. This group has no Container
      // lookup.
      LinearLayout settingsDiagnosticsContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsContent == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsDbPolicyBtn;
      Button settingsDiagnosticsDbPolicyBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsDbPolicyBtn == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsDeviceRegBtn;
      Button settingsDiagnosticsDeviceRegBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsDeviceRegBtn == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsExpandIcon;
      TextView settingsDiagnosticsExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsExpandIcon == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsHeader;
      LinearLayout settingsDiagnosticsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsHeader == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsSettingsImpactBtn;
      Button settingsDiagnosticsSettingsImpactBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsSettingsImpactBtn == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsTabColorsBtn;
      Button settingsDiagnosticsTabColorsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsTabColorsBtn == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsTabConfigBtn;
      Button settingsDiagnosticsTabConfigBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsTabConfigBtn == null) {
        break missingId;
      }

      id = R.id.settingsDiagnosticsTabsHealthBtn;
      Button settingsDiagnosticsTabsHealthBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsDiagnosticsTabsHealthBtn == null) {
        break missingId;
      }

      id = R.id.settingsDisplayContainer;
      LinearLayout settingsDisplayContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsDisplayContainer == null) {
        break missingId;
      }

      id = R.id.settingsDisplayContent;
      LinearLayout settingsDisplayContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsDisplayContent == null) {
        break missingId;
      }

      id = R.id.settingsDisplayHeader;
      LinearLayout settingsDisplayHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsDisplayHeader == null) {
        break missingId;
      }

      id = R.id.settingsDisplayTitle;
      TextView settingsDisplayTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsDisplayTitle == null) {
        break missingId;
      }

      id = R.id.settingsDisplayToggle;
      TextView settingsDisplayToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsDisplayToggle == null) {
        break missingId;
      }

      id = R.id.settingsDraggableOverlaySwitch;
      Switch settingsDraggableOverlaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsDraggableOverlaySwitch == null) {
        break missingId;
      }

      id = R.id.settingsExportBtn;
      Button settingsExportBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsExportBtn == null) {
        break missingId;
      }

      id = R.id.settingsExportStatusText;
      TextView settingsExportStatusText = ViewBindings.findChildViewById(rootView, id);
      if (settingsExportStatusText == null) {
        break missingId;
      }

      id = R.id.settingsForceMobileViewerTabSwitch;
      Switch settingsForceMobileViewerTabSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsForceMobileViewerTabSwitch == null) {
        break missingId;
      }

      id = R.id.settingsImportBtn;
      Button settingsImportBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsImportBtn == null) {
        break missingId;
      }

      id = R.id.settingsKeepScreenOnSwitch;
      Switch settingsKeepScreenOnSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsKeepScreenOnSwitch == null) {
        break missingId;
      }

      id = R.id.settingsLayoutExportContainer;
      LinearLayout settingsLayoutExportContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayoutExportContainer == null) {
        break missingId;
      }

      id = R.id.settingsLayoutExportContent;
      LinearLayout settingsLayoutExportContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayoutExportContent == null) {
        break missingId;
      }

      id = R.id.settingsLayoutExportHeader;
      LinearLayout settingsLayoutExportHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayoutExportHeader == null) {
        break missingId;
      }

      id = R.id.settingsLayoutExportTitle;
      TextView settingsLayoutExportTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayoutExportTitle == null) {
        break missingId;
      }

      id = R.id.settingsLayoutExportToggle;
      TextView settingsLayoutExportToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayoutExportToggle == null) {
        break missingId;
      }

      id = R.id.settingsLocationShowShareDialog;
      Switch settingsLocationShowShareDialog = ViewBindings.findChildViewById(rootView, id);
      if (settingsLocationShowShareDialog == null) {
        break missingId;
      }

      id = R.id.settingsLoggingContainer;
      LinearLayout settingsLoggingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsLoggingContainer == null) {
        break missingId;
      }

      id = R.id.settingsLoggingContent;
      LinearLayout settingsLoggingContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsLoggingContent == null) {
        break missingId;
      }

      id = R.id.settingsLoggingHeader;
      LinearLayout settingsLoggingHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsLoggingHeader == null) {
        break missingId;
      }

      id = R.id.settingsLoggingTitle;
      TextView settingsLoggingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsLoggingTitle == null) {
        break missingId;
      }

      id = R.id.settingsLoggingToggle;
      TextView settingsLoggingToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsLoggingToggle == null) {
        break missingId;
      }

      id = R.id.settingsMenuPreviewInTabSwitch;
      Switch settingsMenuPreviewInTabSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsMenuPreviewInTabSwitch == null) {
        break missingId;
      }

      id = R.id.settingsNotesSyncContainer;
      LinearLayout settingsNotesSyncContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsNotesSyncContainer == null) {
        break missingId;
      }

      id = R.id.settingsNotesSyncContent;
      LinearLayout settingsNotesSyncContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsNotesSyncContent == null) {
        break missingId;
      }

      id = R.id.settingsNotesSyncHeader;
      LinearLayout settingsNotesSyncHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsNotesSyncHeader == null) {
        break missingId;
      }

      id = R.id.settingsNotesSyncTitle;
      TextView settingsNotesSyncTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsNotesSyncTitle == null) {
        break missingId;
      }

      id = R.id.settingsNotesSyncToggle;
      TextView settingsNotesSyncToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsNotesSyncToggle == null) {
        break missingId;
      }

      id = R.id.settingsOpenTasksAdminBtn;
      Button settingsOpenTasksAdminBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsOpenTasksAdminBtn == null) {
        break missingId;
      }

      id = R.id.settingsOrchestratorApiBase;
      EditText settingsOrchestratorApiBase = ViewBindings.findChildViewById(rootView, id);
      if (settingsOrchestratorApiBase == null) {
        break missingId;
      }

      id = R.id.settingsOverlaySection;
      LinearLayout settingsOverlaySection = ViewBindings.findChildViewById(rootView, id);
      if (settingsOverlaySection == null) {
        break missingId;
      }

      id = R.id.settingsQuickTriggerLockSwitch;
      Switch settingsQuickTriggerLockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsQuickTriggerLockSwitch == null) {
        break missingId;
      }

      id = R.id.settingsReportBtn;
      Button settingsReportBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsReportBtn == null) {
        break missingId;
      }

      id = R.id.settingsReportContainer;
      LinearLayout settingsReportContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsReportContainer == null) {
        break missingId;
      }

      id = R.id.settingsReportContent;
      LinearLayout settingsReportContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsReportContent == null) {
        break missingId;
      }

      id = R.id.settingsReportHeader;
      LinearLayout settingsReportHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsReportHeader == null) {
        break missingId;
      }

      id = R.id.settingsReportTitle;
      TextView settingsReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsReportTitle == null) {
        break missingId;
      }

      id = R.id.settingsReportToggle;
      TextView settingsReportToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsReportToggle == null) {
        break missingId;
      }

      id = R.id.settingsScreenOrientationSpinner;
      Spinner settingsScreenOrientationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenOrientationSpinner == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingCodeText;
      TextView settingsScreenSharingCodeText = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingCodeText == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingContainer;
      LinearLayout settingsScreenSharingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingContainer == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingContent;
      LinearLayout settingsScreenSharingContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingContent == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingHeader;
      LinearLayout settingsScreenSharingHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingHeader == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingStartBtn;
      Button settingsScreenSharingStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingStartBtn == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingStopBtn;
      Button settingsScreenSharingStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingStopBtn == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingTitle;
      TextView settingsScreenSharingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingTitle == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingToggle;
      TextView settingsScreenSharingToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingToggle == null) {
        break missingId;
      }

      id = R.id.settingsScreenSharingViewerLinkText;
      TextView settingsScreenSharingViewerLinkText = ViewBindings.findChildViewById(rootView, id);
      if (settingsScreenSharingViewerLinkText == null) {
        break missingId;
      }

      id = R.id.settingsSearchContextAwareSwitch;
      Switch settingsSearchContextAwareSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSearchContextAwareSwitch == null) {
        break missingId;
      }

      id = R.id.settingsSearchDefaultVisibleSwitch;
      Switch settingsSearchDefaultVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSearchDefaultVisibleSwitch == null) {
        break missingId;
      }

      id = R.id.settingsSectionActionButtons;
      LinearLayout settingsSectionActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionActionButtons == null) {
        break missingId;
      }

      id = R.id.settingsSectionApiUrls;
      // androidx CardView cast: MaterialCardView extends it and passes, while a plain FrameLayout,
      // which is CardView's own superclass, fails.
      CardView settingsSectionApiUrls = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionApiUrls == null) {
        break missingId;
      }

      id = R.id.settingsSectionAppAdmin;
      CardView settingsSectionAppAdmin = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionAppAdmin == null) {
        break missingId;
      }

      id = R.id.settingsSectionCrash;
      CardView settingsSectionCrash = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionCrash == null) {
        break missingId;
      }

      id = R.id.settingsSectionDiagnostics;
      CardView settingsSectionDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionDiagnostics == null) {
        break missingId;
      }

      id = R.id.settingsSectionLayoutExport;
      CardView settingsSectionLayoutExport = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionLayoutExport == null) {
        break missingId;
      }

      id = R.id.settingsSectionLogging;
      CardView settingsSectionLogging = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionLogging == null) {
        break missingId;
      }

      id = R.id.settingsSectionNotesSync;
      CardView settingsSectionNotesSync = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionNotesSync == null) {
        break missingId;
      }

      id = R.id.settingsSectionScreenSharing;
      CardView settingsSectionScreenSharing = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionScreenSharing == null) {
        break missingId;
      }

      id = R.id.settingsSectionWebserver;
      CardView settingsSectionWebserver = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionWebserver == null) {
        break missingId;
      }

      id = R.id.settingsSectionWorkerInstaller;
      CardView settingsSectionWorkerInstaller = ViewBindings.findChildViewById(rootView, id);
      if (settingsSectionWorkerInstaller == null) {
        break missingId;
      }

      id = R.id.settingsShowActionButtonsBar;
      Switch settingsShowActionButtonsBar = ViewBindings.findChildViewById(rootView, id);
      if (settingsShowActionButtonsBar == null) {
        break missingId;
      }

      id = R.id.settingsShowAgentComsStatusBarSwitch;
      Switch settingsShowAgentComsStatusBarSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsShowAgentComsStatusBarSwitch == null) {
        break missingId;
      }

      id = R.id.settingsShowDeviceStatusBarSwitch;
      Switch settingsShowDeviceStatusBarSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsShowDeviceStatusBarSwitch == null) {
        break missingId;
      }

      id = R.id.settingsShowFab;
      Switch settingsShowFab = ViewBindings.findChildViewById(rootView, id);
      if (settingsShowFab == null) {
        break missingId;
      }

      id = R.id.settingsShowGlobalQuickNoteSwitch;
      Switch settingsShowGlobalQuickNoteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsShowGlobalQuickNoteSwitch == null) {
        break missingId;
      }

      id = R.id.settingsShowLocationButtonSwitch;
      Switch settingsShowLocationButtonSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsShowLocationButtonSwitch == null) {
        break missingId;
      }

      id = R.id.settingsSignUpBtn;
      Button settingsSignUpBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsSignUpBtn == null) {
        break missingId;
      }

      id = R.id.settingsSimulateCrashBtn;
      Button settingsSimulateCrashBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsSimulateCrashBtn == null) {
        break missingId;
      }

      id = R.id.settingsSiteTimerMilestoneMinutes;
      EditText settingsSiteTimerMilestoneMinutes = ViewBindings.findChildViewById(rootView, id);
      if (settingsSiteTimerMilestoneMinutes == null) {
        break missingId;
      }

      id = R.id.settingsStartupTabSpinner;
      Spinner settingsStartupTabSpinner = ViewBindings.findChildViewById(rootView, id);
      if (settingsStartupTabSpinner == null) {
        break missingId;
      }

      id = R.id.settingsSubmitLogsToApiSwitch;
      Switch settingsSubmitLogsToApiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSubmitLogsToApiSwitch == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonBorderDecBtn;
      Button settingsTabButtonBorderDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonBorderDecBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonBorderEnabledSwitch;
      // androidx SwitchCompat cast, the reverse of the Switch lookups: a framework
      // android.widget.Switch under this id would throw ClassCastException.
      SwitchCompat settingsTabButtonBorderEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonBorderEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonBorderIncBtn;
      Button settingsTabButtonBorderIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonBorderIncBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonBorderLabel;
      TextView settingsTabButtonBorderLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonBorderLabel == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonHeightDecBtn;
      Button settingsTabButtonHeightDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonHeightDecBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonHeightIncBtn;
      Button settingsTabButtonHeightIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonHeightIncBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonHeightLabel;
      TextView settingsTabButtonHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonHeightLabel == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonSpacingDecBtn;
      Button settingsTabButtonSpacingDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonSpacingDecBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonSpacingIncBtn;
      Button settingsTabButtonSpacingIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonSpacingIncBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabButtonSpacingLabel;
      TextView settingsTabButtonSpacingLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabButtonSpacingLabel == null) {
        break missingId;
      }

      // No lookup and no null check: rootView itself is cast to ScrollView and reused, so
      // settingsTabContent can never take the missing-view path. If the root is some other View
      // type, this cast throws ClassCastException here, after every lookup above has succeeded. id
      // then still holds settingsTabButtonSpacingLabel's id, but it is never reported.
      ScrollView settingsTabContent = (ScrollView) rootView;

      // Lookups resume after the cast. id is reassigned first, so a failure from here on still
      // names the right view.
      id = R.id.settingsTabGridColumnsDecBtn;
      Button settingsTabGridColumnsDecBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabGridColumnsDecBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabGridColumnsIncBtn;
      Button settingsTabGridColumnsIncBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabGridColumnsIncBtn == null) {
        break missingId;
      }

      id = R.id.settingsTabGridColumnsLabel;
      TextView settingsTabGridColumnsLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsTabGridColumnsLabel == null) {
        break missingId;
      }

      id = R.id.settingsTestServerConnectionBtn;
      Button settingsTestServerConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsTestServerConnectionBtn == null) {
        break missingId;
      }

      id = R.id.settingsTestServerResultText;
      TextView settingsTestServerResultText = ViewBindings.findChildViewById(rootView, id);
      if (settingsTestServerResultText == null) {
        break missingId;
      }

      id = R.id.settingsThemeBaseUrlDisplay;
      TextView settingsThemeBaseUrlDisplay = ViewBindings.findChildViewById(rootView, id);
      if (settingsThemeBaseUrlDisplay == null) {
        break missingId;
      }

      id = R.id.settingsThemeTestAuthBtn;
      Button settingsThemeTestAuthBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsThemeTestAuthBtn == null) {
        break missingId;
      }

      id = R.id.settingsThemeTestConnectionBtn;
      Button settingsThemeTestConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsThemeTestConnectionBtn == null) {
        break missingId;
      }

      id = R.id.settingsThemeTestResultText;
      TextView settingsThemeTestResultText = ViewBindings.findChildViewById(rootView, id);
      if (settingsThemeTestResultText == null) {
        break missingId;
      }

      id = R.id.settingsThemeToken;
      TextInputEditText settingsThemeToken = ViewBindings.findChildViewById(rootView, id);
      if (settingsThemeToken == null) {
        break missingId;
      }

      id = R.id.settingsToolTabPaddingLabel;
      TextView settingsToolTabPaddingLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolTabPaddingLabel == null) {
        break missingId;
      }

      id = R.id.settingsToolTabPaddingSeek;
      SeekBar settingsToolTabPaddingSeek = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolTabPaddingSeek == null) {
        break missingId;
      }

      id = R.id.settingsUnlockStatus;
      TextView settingsUnlockStatus = ViewBindings.findChildViewById(rootView, id);
      if (settingsUnlockStatus == null) {
        break missingId;
      }

      id = R.id.settingsUnlockToken;
      TextInputEditText settingsUnlockToken = ViewBindings.findChildViewById(rootView, id);
      if (settingsUnlockToken == null) {
        break missingId;
      }

      id = R.id.settingsUvcFullScreenSwitch;
      Switch settingsUvcFullScreenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsUvcFullScreenSwitch == null) {
        break missingId;
      }

      id = R.id.settingsValidateTokenBtn;
      Button settingsValidateTokenBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsValidateTokenBtn == null) {
        break missingId;
      }

      id = R.id.settingsViewUserReportsBtn;
      Button settingsViewUserReportsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsViewUserReportsBtn == null) {
        break missingId;
      }

      id = R.id.settingsVoiceHotwordInput;
      EditText settingsVoiceHotwordInput = ViewBindings.findChildViewById(rootView, id);
      if (settingsVoiceHotwordInput == null) {
        break missingId;
      }

      id = R.id.settingsWebserverContainer;
      LinearLayout settingsWebserverContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverContainer == null) {
        break missingId;
      }

      id = R.id.settingsWebserverContent;
      LinearLayout settingsWebserverContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverContent == null) {
        break missingId;
      }

      id = R.id.settingsWebserverEnabledSwitch;
      Switch settingsWebserverEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.settingsWebserverHeader;
      LinearLayout settingsWebserverHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverHeader == null) {
        break missingId;
      }

      id = R.id.settingsWebserverPort;
      EditText settingsWebserverPort = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverPort == null) {
        break missingId;
      }

      id = R.id.settingsWebserverRootPath;
      EditText settingsWebserverRootPath = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverRootPath == null) {
        break missingId;
      }

      id = R.id.settingsWebserverStartStopBtn;
      Button settingsWebserverStartStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverStartStopBtn == null) {
        break missingId;
      }

      id = R.id.settingsWebserverTitle;
      TextView settingsWebserverTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverTitle == null) {
        break missingId;
      }

      id = R.id.settingsWebserverToggle;
      TextView settingsWebserverToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverToggle == null) {
        break missingId;
      }

      id = R.id.settingsWebserverUrlText;
      TextView settingsWebserverUrlText = ViewBindings.findChildViewById(rootView, id);
      if (settingsWebserverUrlText == null) {
        break missingId;
      }

      id = R.id.settingsWorkerControlApiUrl;
      EditText settingsWorkerControlApiUrl = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerControlApiUrl == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerContainer;
      LinearLayout settingsWorkerInstallerContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerContainer == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerContent;
      LinearLayout settingsWorkerInstallerContent = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerContent == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerCopyToUsbBtn;
      Button settingsWorkerInstallerCopyToUsbBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerCopyToUsbBtn == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerHeader;
      LinearLayout settingsWorkerInstallerHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerHeader == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerPrepareBtn;
      Button settingsWorkerInstallerPrepareBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerPrepareBtn == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerStartServerBtn;
      Button settingsWorkerInstallerStartServerBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerStartServerBtn == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerStatusText;
      TextView settingsWorkerInstallerStatusText = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerStatusText == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerTitle;
      TextView settingsWorkerInstallerTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerTitle == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerToggle;
      TextView settingsWorkerInstallerToggle = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerToggle == null) {
        break missingId;
      }

      id = R.id.settingsWorkerInstallerUrlText;
      TextView settingsWorkerInstallerUrlText = ViewBindings.findChildViewById(rootView, id);
      if (settingsWorkerInstallerUrlText == null) {
        break missingId;
      }

      // From here only tabSort names remain, so a failure at this point means every
      // settings-prefixed view was found.
      id = R.id.tabSortAzBtn;
      Button tabSortAzBtn = ViewBindings.findChildViewById(rootView, id);
      if (tabSortAzBtn == null) {
        break missingId;
      }

      id = R.id.tabSortEnableSwitch;
      SwitchCompat tabSortEnableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tabSortEnableSwitch == null) {
        break missingId;
      }

      id = R.id.tabSortLastUsedBtn;
      Button tabSortLastUsedBtn = ViewBindings.findChildViewById(rootView, id);
      if (tabSortLastUsedBtn == null) {
        break missingId;
      }

      id = R.id.tabSortMostUsedBtn;
      Button tabSortMostUsedBtn = ViewBindings.findChildViewById(rootView, id);
      if (tabSortMostUsedBtn == null) {
        break missingId;
      }

      id = R.id.tabSortZaBtn;
      Button tabSortZaBtn = ViewBindings.findChildViewById(rootView, id);
      if (tabSortZaBtn == null) {
        // This is the last check. When it passes, control reaches the return and skips the code
        // after the labeled block, so that code runs only after a break.
        break missingId;
      }

      // rootView and settingsTabContent come from casts of the same object, so the binding's root
      // and settingsTabContent are one view. The argument list must match the constructor's
      // parameter order exactly, because many neighbouring arguments share a type.
      return new TabSettingsBinding((ScrollView) rootView, notesApiTokenInput, notesSaveModeSpinner,
          notesSaveTokenBtn, notesTestConnectionBtn, notesTestResultText, settingsActionBtnAccess,
          settingsActionBtnApk, settingsActionBtnRefresh, settingsActionBtnWebsite,
          settingsAddQuickTriggerButton, settingsApiUrlsContainer, settingsApiUrlsContent,
          settingsApiUrlsHeader, settingsApiUrlsTitle, settingsApiUrlsToggle, settingsApkBaseUrl,
          settingsApkBuildsPageUrl, settingsAppAdminContainer, settingsAppAdminContent,
          settingsAppAdminHeader, settingsAppAdminTitle, settingsAppAdminToggle,
          settingsAppEventWebhookSwitch, settingsAppEventWebhookUrl,
          settingsBarcodeCapturePhotoSwitch, settingsBarcodeDuplicateConfirmSwitch,
          settingsBarcodeScanDisplayDelayLabel, settingsBarcodeScanDisplayDelaySeek,
          settingsBetaFeaturesSwitch, settingsBigTapModeSwitch, settingsCameraOverlayModeSwitch,
          settingsCameraSaveMediaSwitch, settingsConfirmBeforeExitSwitch,
          settingsConsoleDetailSpinner, settingsCrashAutoReportSwitch, settingsCrashContainer,
          settingsCrashContent, settingsCrashHeader, settingsCrashShowSendReportBtnSwitch,
          settingsCrashTitle, settingsCrashToggle, settingsDevDebugModeSwitch,
          settingsDeviceIdCopyBtn, settingsDeviceIdValue, settingsDiagnosticsContent,
          settingsDiagnosticsDbPolicyBtn, settingsDiagnosticsDeviceRegBtn,
          settingsDiagnosticsExpandIcon, settingsDiagnosticsHeader,
          settingsDiagnosticsSettingsImpactBtn, settingsDiagnosticsTabColorsBtn,
          settingsDiagnosticsTabConfigBtn, settingsDiagnosticsTabsHealthBtn,
          settingsDisplayContainer, settingsDisplayContent, settingsDisplayHeader,
          settingsDisplayTitle, settingsDisplayToggle, settingsDraggableOverlaySwitch,
          settingsExportBtn, settingsExportStatusText, settingsForceMobileViewerTabSwitch,
          settingsImportBtn, settingsKeepScreenOnSwitch, settingsLayoutExportContainer,
          settingsLayoutExportContent, settingsLayoutExportHeader, settingsLayoutExportTitle,
          settingsLayoutExportToggle, settingsLocationShowShareDialog, settingsLoggingContainer,
          settingsLoggingContent, settingsLoggingHeader, settingsLoggingTitle,
          settingsLoggingToggle, settingsMenuPreviewInTabSwitch, settingsNotesSyncContainer,
          settingsNotesSyncContent, settingsNotesSyncHeader, settingsNotesSyncTitle,
          settingsNotesSyncToggle, settingsOpenTasksAdminBtn, settingsOrchestratorApiBase,
          settingsOverlaySection, settingsQuickTriggerLockSwitch, settingsReportBtn,
          settingsReportContainer, settingsReportContent, settingsReportHeader, settingsReportTitle,
          settingsReportToggle, settingsScreenOrientationSpinner, settingsScreenSharingCodeText,
          settingsScreenSharingContainer, settingsScreenSharingContent,
          settingsScreenSharingHeader, settingsScreenSharingStartBtn, settingsScreenSharingStopBtn,
          settingsScreenSharingTitle, settingsScreenSharingToggle,
          settingsScreenSharingViewerLinkText, settingsSearchContextAwareSwitch,
          settingsSearchDefaultVisibleSwitch, settingsSectionActionButtons,
          settingsSectionApiUrls, settingsSectionAppAdmin, settingsSectionCrash,
          settingsSectionDiagnostics, settingsSectionLayoutExport, settingsSectionLogging,
          settingsSectionNotesSync, settingsSectionScreenSharing, settingsSectionWebserver,
          settingsSectionWorkerInstaller, settingsShowActionButtonsBar,
          settingsShowAgentComsStatusBarSwitch, settingsShowDeviceStatusBarSwitch, settingsShowFab,
          settingsShowGlobalQuickNoteSwitch, settingsShowLocationButtonSwitch, settingsSignUpBtn,
          settingsSimulateCrashBtn, settingsSiteTimerMilestoneMinutes, settingsStartupTabSpinner,
          settingsSubmitLogsToApiSwitch, settingsTabButtonBorderDecBtn,
          settingsTabButtonBorderEnabledSwitch, settingsTabButtonBorderIncBtn,
          settingsTabButtonBorderLabel, settingsTabButtonHeightDecBtn,
          settingsTabButtonHeightIncBtn, settingsTabButtonHeightLabel,
          settingsTabButtonSpacingDecBtn, settingsTabButtonSpacingIncBtn,
          settingsTabButtonSpacingLabel, settingsTabContent, settingsTabGridColumnsDecBtn,
          settingsTabGridColumnsIncBtn, settingsTabGridColumnsLabel, settingsTestServerConnectionBtn,
          settingsTestServerResultText, settingsThemeBaseUrlDisplay, settingsThemeTestAuthBtn,
          settingsThemeTestConnectionBtn, settingsThemeTestResultText, settingsThemeToken,
          settingsToolTabPaddingLabel, settingsToolTabPaddingSeek, settingsUnlockStatus,
          settingsUnlockToken, settingsUvcFullScreenSwitch, settingsValidateTokenBtn,
          settingsViewUserReportsBtn, settingsVoiceHotwordInput, settingsWebserverContainer,
          settingsWebserverContent, settingsWebserverEnabledSwitch, settingsWebserverHeader,
          settingsWebserverPort, settingsWebserverRootPath, settingsWebserverStartStopBtn,
          settingsWebserverTitle, settingsWebserverToggle, settingsWebserverUrlText,
          settingsWorkerControlApiUrl, settingsWorkerInstallerContainer,
          settingsWorkerInstallerContent, settingsWorkerInstallerCopyToUsbBtn,
          settingsWorkerInstallerHeader, settingsWorkerInstallerPrepareBtn,
          settingsWorkerInstallerStartServerBtn, settingsWorkerInstallerStatusText,
          settingsWorkerInstallerTitle, settingsWorkerInstallerToggle,
          settingsWorkerInstallerUrlText, tabSortAzBtn, tabSortEnableSwitch, tabSortLastUsedBtn,
          tabSortMostUsedBtn, tabSortZaBtn);
    }
    // Reached only through a break, so id still holds the one lookup that returned null.
    // getResourceName turns it into the full resource name, for example
    // "com.fendalin.captureapp:id/settingsShowFab". It throws Resources.NotFoundException if the id is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is created on this path, and the views already found are dropped with the locals.
    // getResourceName either returns a name or throws, so concat always receives a string, and
    // callers get either a fully bound object or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
