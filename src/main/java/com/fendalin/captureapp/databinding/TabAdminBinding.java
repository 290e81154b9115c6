/*
 * Wraps the views of the tab_admin layout so callers reach each widget through a typed final field
 * instead of repeated id lookups. An instance comes from either inflate overload, which inflates
 * R.layout.tab_admin and hands the root to bind, or from bind called directly on a view already
 * inflated from that layout. bind resolves the ids in field order and stops at the first one that
 * is absent. It then either builds the binding through the private constructor or throws an
 * exception naming the missing resource. The instance only holds references to views and never
 * detaches them; getRoot returns the same FrameLayout that was inflated or passed in.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendalin.captureapp.R;

/**
 * Every field is final and set once by the private constructor, so instances come only from
 * inflate or bind, which reach the constructor only after each lookup has returned a non-null
 * view.
 */
public final class TabAdminBinding implements ViewBinding {
    /**
     * The view given to bind, typed as FrameLayout because bind casts it; getRoot exposes it to
     * meet the ViewBinding contract.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public field below is resolved by bind with the static type declared here. If the view
     * under that id is of another class that does not extend this type, the assignment in bind
     * fails with ClassCastException at run time, not at compile time.
     */
    @NonNull
    public final CheckBox adminAppUiActionButtonsBar;

    @NonNull
    public final CheckBox adminAppUiApiUrlSection;

    @NonNull
    public final CheckBox adminAppUiAppAdminSection;

    @NonNull
    public final CheckBox adminAppUiCameraOverlayMode;

    @NonNull
    public final CheckBox adminAppUiCrashSection;

    @NonNull
    public final CheckBox adminAppUiDeviceStatusBar;

    @NonNull
    public final CheckBox adminAppUiLoggingSection;

    @NonNull
    public final CheckBox adminAppUiUvcFullScreen;

    @NonNull
    public final CheckBox adminAppUiWebserverSection;

    /**
     * Typed as android.widget.Switch, so a switch widget of a class outside that hierarchy under
     * this id fails the cast in bind.
     */
    @NonNull
    public final Switch adminBetaFeaturesSwitch;

    @NonNull
    public final Switch adminDevDebugModeSwitch;

    @NonNull
    public final Switch adminDraggableOverlaySwitch;

    @NonNull
    public final CheckBox adminGlobalOverrideDeveloperAdmin;

    @NonNull
    public final TabLayout adminInnerTabLayout;

    @NonNull
    public final Button adminLockSessionBtn;

    @NonNull
    public final ScrollView adminLockedFeaturesContainer;

    @NonNull
    public final TextView adminLockedFeaturesHeader;

    @NonNull
    public final LinearLayout adminLockedFeaturesList;

    @NonNull
    public final TextView adminLockedMessage;

    @NonNull
    public final LinearLayout adminManagedSettingsContainer;

    @NonNull
    public final TextView adminManagedSettingsTitle;

    @NonNull
    public final LinearLayout adminOverlaySection;

    @NonNull
    public final LinearLayout adminPanelAccess;

    @NonNull
    public final LinearLayout adminPanelDeveloper;

    @NonNull
    public final LinearLayout adminPanelFeatures;

    @NonNull
    public final LinearLayout adminPanelTabs;

    @NonNull
    public final LinearLayout adminPanelTools;

    @NonNull
    public final Button adminReportBtn;

    @NonNull
    public final Button adminSaveLockedFeaturesBtn;

    @NonNull
    public final TextView adminSessionInfo;

    @NonNull
    public final Button adminShowEmergencyBtn;

    /**
     * Unlike its siblings this field has no id lookup: bind fills it with the root view itself, so
     * adminTabContent and getRoot() are the same FrameLayout object.
     */
    @NonNull
    public final FrameLayout adminTabContent;

    @NonNull
    public final LinearLayout adminTabEnableList;

    @NonNull
    public final Button adminTabEnableSaveBtn;

    @NonNull
    public final Button adminTabSyncRefreshBtn;

    @NonNull
    public final TextView adminTabSyncStatus;

    @NonNull
    public final TextInputLayout adminTabTokenInputLayout;

    @NonNull
    public final TextView adminTabUnlockStatus;

    @NonNull
    public final TextInputEditText adminTabUnlockToken;

    @NonNull
    public final Button adminTempUnlockBtn;

    @NonNull
    public final TextInputEditText adminTempUnlockInput;

    @NonNull
    public final TextInputLayout adminTempUnlockInputLayout;

    @NonNull
    public final LinearLayout adminTempUnlockSection;

    @NonNull
    public final TextView adminTempUnlockStatus;

    @NonNull
    public final Button adminTestCrashScreenBtn;

    @NonNull
    public final LinearLayout adminUnlockedContent;

    @NonNull
    public final Button adminValidateTokenBtn;

    /**
     * Private, so only bind can call it, after each argument has been checked non-null; it
     * performs no checks of its own.
     */
    private TabAdminBinding(@NonNull FrameLayout rootView,
            @NonNull CheckBox adminAppUiActionButtonsBar, @NonNull CheckBox adminAppUiApiUrlSection,
            @NonNull CheckBox adminAppUiAppAdminSection, @NonNull CheckBox adminAppUiCameraOverlayMode,
            @NonNull CheckBox adminAppUiCrashSection, @NonNull CheckBox adminAppUiDeviceStatusBar,
            @NonNull CheckBox adminAppUiLoggingSection, @NonNull CheckBox adminAppUiUvcFullScreen,
            @NonNull CheckBox adminAppUiWebserverSection, @NonNull Switch adminBetaFeaturesSwitch,
            @NonNull Switch adminDevDebugModeSwitch, @NonNull Switch adminDraggableOverlaySwitch,
            @NonNull CheckBox adminGlobalOverrideDeveloperAdmin,
            @NonNull TabLayout adminInnerTabLayout, @NonNull Button adminLockSessionBtn,
            @NonNull ScrollView adminLockedFeaturesContainer,
            @NonNull TextView adminLockedFeaturesHeader,
            @NonNull LinearLayout adminLockedFeaturesList, @NonNull TextView adminLockedMessage,
            @NonNull LinearLayout adminManagedSettingsContainer,
            @NonNull TextView adminManagedSettingsTitle, @NonNull LinearLayout adminOverlaySection,
            @NonNull LinearLayout adminPanelAccess, @NonNull LinearLayout adminPanelDeveloper,
            @NonNull LinearLayout adminPanelFeatures, @NonNull LinearLayout adminPanelTabs,
            @NonNull LinearLayout adminPanelTools, @NonNull Button adminReportBtn,
            @NonNull Button adminSaveLockedFeaturesBtn, @NonNull TextView adminSessionInfo,
            @NonNull Button adminShowEmergencyBtn, @NonNull FrameLayout adminTabContent,
            @NonNull LinearLayout adminTabEnableList, @NonNull Button adminTabEnableSaveBtn,
            @NonNull Button adminTabSyncRefreshBtn, @NonNull TextView adminTabSyncStatus,
            @NonNull TextInputLayout adminTabTokenInputLayout,
            @NonNull TextView adminTabUnlockStatus, @NonNull TextInputEditText adminTabUnlockToken,
            @NonNull Button adminTempUnlockBtn, @NonNull TextInputEditText adminTempUnlockInput,
            @NonNull TextInputLayout adminTempUnlockInputLayout,
            @NonNull LinearLayout adminTempUnlockSection, @NonNull TextView adminTempUnlockStatus,
            @NonNull Button adminTestCrashScreenBtn, @NonNull LinearLayout adminUnlockedContent,
            @NonNull Button adminValidateTokenBtn) {
        // Each assignment stores its argument unchanged; no view is copied, detached or
        // reconfigured here.
        this.rootView = rootView;
        this.adminAppUiActionButtonsBar = adminAppUiActionButtonsBar;
        this.adminAppUiApiUrlSection = adminAppUiApiUrlSection;
        this.adminAppUiAppAdminSection = adminAppUiAppAdminSection;
        this.adminAppUiCameraOverlayMode = adminAppUiCameraOverlayMode;
        this.adminAppUiCrashSection = adminAppUiCrashSection;
        this.adminAppUiDeviceStatusBar = adminAppUiDeviceStatusBar;
        this.adminAppUiLoggingSection = adminAppUiLoggingSection;
        this.adminAppUiUvcFullScreen = adminAppUiUvcFullScreen;
        this.adminAppUiWebserverSection = adminAppUiWebserverSection;
        this.adminBetaFeaturesSwitch = adminBetaFeaturesSwitch;
        this.adminDevDebugModeSwitch = adminDevDebugModeSwitch;
        this.adminDraggableOverlaySwitch = adminDraggableOverlaySwitch;
        this.adminGlobalOverrideDeveloperAdmin = adminGlobalOverrideDeveloperAdmin;
        this.adminInnerTabLayout = adminInnerTabLayout;
        this.adminLockSessionBtn = adminLockSessionBtn;
        this.adminLockedFeaturesContainer = adminLockedFeaturesContainer;
        this.adminLockedFeaturesHeader = adminLockedFeaturesHeader;
        this.adminLockedFeaturesList = adminLockedFeaturesList;
        this.adminLockedMessage = adminLockedMessage;
        this.adminManagedSettingsContainer = adminManagedSettingsContainer;
        this.adminManagedSettingsTitle = adminManagedSettingsTitle;
        this.adminOverlaySection = adminOverlaySection;
        this.adminPanelAccess = adminPanelAccess;
        this.adminPanelDeveloper = adminPanelDeveloper;
        this.adminPanelFeatures = adminPanelFeatures;
        this.adminPanelTabs = adminPanelTabs;
        this.adminPanelTools = adminPanelTools;
        this.adminReportBtn = adminReportBtn;
        this.adminSaveLockedFeaturesBtn = adminSaveLockedFeaturesBtn;
        this.adminSessionInfo = adminSessionInfo;
        this.adminShowEmergencyBtn = adminShowEmergencyBtn;
        this.adminTabContent = adminTabContent;
        this.adminTabEnableList = adminTabEnableList;
        this.adminTabEnableSaveBtn = adminTabEnableSaveBtn;
        this.adminTabSyncRefreshBtn = adminTabSyncRefreshBtn;
        this.adminTabSyncStatus = adminTabSyncStatus;
        this.adminTabTokenInputLayout = adminTabTokenInputLayout;
        this.adminTabUnlockStatus = adminTabUnlockStatus;
        this.adminTabUnlockToken = adminTabUnlockToken;
        this.adminTempUnlockBtn = adminTempUnlockBtn;
        this.adminTempUnlockInput = adminTempUnlockInput;
        this.adminTempUnlockInputLayout = adminTempUnlockInputLayout;
        this.adminTempUnlockSection = adminTempUnlockSection;
        this.adminTempUnlockStatus = adminTempUnlockStatus;
        this.adminTestCrashScreenBtn = adminTestCrashScreenBtn;
        this.adminUnlockedContent = adminUnlockedContent;
        this.adminValidateTokenBtn = adminValidateTokenBtn;
    }

    /**
     * Covariant override: narrows ViewBinding's View return type to FrameLayout, so callers can
     * use FrameLayout methods without casting.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the stored root without re-inflating, so repeated calls yield the same object.
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. The root therefore gets no layout params from
     * a parent, and the caller must add it to a hierarchy.
     */
    @NonNull
    public static TabAdminBinding inflate(@NonNull LayoutInflater inflater) {
        // The null parent is never dereferenced here because attachToParent is false, so the
        // addView branch is skipped.
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: when attachToParent is true, parent must be non-null, since it is dereferenced
     * to add the root.
     */
    @NonNull
    public static TabAdminBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false even when attachToParent is true matters. With attachToRoot true,
        // LayoutInflater.inflate returns the parent instead of the inflated layout, and bind would
        // then search and cast the wrong view. The parent is still passed so that the root's
        // layout params are generated for that parent type.
        View root = inflater.inflate(R.layout.tab_admin, parent, false);
        if (attachToParent) {
            // The root is appended as the last child of parent before bind runs. If a required
            // view is missing, bind throws after the root has already been attached.
            parent.addView(root);
        }
        // All id resolution happens in bind; inflate only creates and optionally attaches the
        // root.
        return bind(root);
    }

    /**
     * Accepts any view inflated from tab_admin, including one inflated elsewhere. rootView must be
     * a FrameLayout, because both adminTabContent and the constructor argument are cast from it.
     * If rootView is not a ViewGroup at all, findChildViewById finds nothing, so the very first id
     * is reported as missing.
     */
    @NonNull
    public static TabAdminBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id for the error below.
        int id;
        // id is reassigned before each lookup, and that is how the code after this block knows
        // which lookup failed. A lookup added without its own id assignment would report the id of
        // the lookup before it.
        missingId: {
            // findChildViewById infers its return type from the variable, so the cast to CheckBox
            // is unchecked. A view of an unrelated class under this id throws ClassCastException
            // here instead of breaking to the error.
            id = R.id.adminAppUiActionButtonsBar;
            CheckBox adminAppUiActionButtonsBar = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiActionButtonsBar == null) {
                break missingId;
            }

            // Lookups run in field order, and only the first absent id is reported even when
            // several are missing. For example, if both adminLockSessionBtn and adminReportBtn are
            // gone, the message names adminLockSessionBtn, because its lookup comes earlier.
            id = R.id.adminAppUiApiUrlSection;
            CheckBox adminAppUiApiUrlSection = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiApiUrlSection == null) {
                break missingId;
            }

            id = R.id.adminAppUiAppAdminSection;
            CheckBox adminAppUiAppAdminSection = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiAppAdminSection == null) {
                break missingId;
            }

            id = R.id.adminAppUiCameraOverlayMode;
            CheckBox adminAppUiCameraOverlayMode = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiCameraOverlayMode == null) {
                break missingId;
            }

            id = R.id.adminAppUiCrashSection;
            CheckBox adminAppUiCrashSection = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiCrashSection == null) {
                break missingId;
            }

            id = R.id.adminAppUiDeviceStatusBar;
            CheckBox adminAppUiDeviceStatusBar = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiDeviceStatusBar == null) {
                break missingId;
            }

            id = R.id.adminAppUiLoggingSection;
            CheckBox adminAppUiLoggingSection = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiLoggingSection == null) {
                break missingId;
            }

            id = R.id.adminAppUiUvcFullScreen;
            CheckBox adminAppUiUvcFullScreen = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiUvcFullScreen == null) {
                break missingId;
            }

            id = R.id.adminAppUiWebserverSection;
            CheckBox adminAppUiWebserverSection = ViewBindings.findChildViewById(rootView, id);
            if (adminAppUiWebserverSection == null) {
                break missingId;
            }

            // Same pattern with Switch as the inferred type; a null result breaks out, while a
            // wrong class throws at the assignment.
            id = R.id.adminBetaFeaturesSwitch;
            Switch adminBetaFeaturesSwitch = ViewBindings.findChildViewById(rootView, id);
            if (adminBetaFeaturesSwitch == null) {
                break missingId;
            }

            id = R.id.adminDevDebugModeSwitch;
            Switch adminDevDebugModeSwitch = ViewBindings.findChildViewById(rootView, id);
            if (adminDevDebugModeSwitch == null) {
                break missingId;
            }

            id = R.id.adminDraggableOverlaySwitch;
            Switch adminDraggableOverlaySwitch = ViewBindings.findChildViewById(rootView, id);
            if (adminDraggableOverlaySwitch == null) {
                break missingId;
            }

            id = R.id.adminGlobalOverrideDeveloperAdmin;
            CheckBox adminGlobalOverrideDeveloperAdmin = ViewBindings.findChildViewById(rootView, id);
            if (adminGlobalOverrideDeveloperAdmin == null) {
                break missingId;
            }

            // The Material TabLayout is resolved like any other view; nothing here adds tabs or
            // listeners, so the binding hands it over exactly as the layout defines it.
            id = R.id.adminInnerTabLayout;
            TabLayout adminInnerTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (adminInnerTabLayout == null) {
                break missingId;
            }

            id = R.id.adminLockSessionBtn;
            Button adminLockSessionBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminLockSessionBtn == null) {
                break missingId;
            }

            // findChildViewById searches the whole tree below rootView, not only its direct
            // children. Container ids and the ids of views nested inside them therefore resolve
            // the same way. rootView itself is never matched.
            id = R.id.adminLockedFeaturesContainer;
            ScrollView adminLockedFeaturesContainer = ViewBindings.findChildViewById(rootView, id);
            if (adminLockedFeaturesContainer == null) {
                break missingId;
            }

            id = R.id.adminLockedFeaturesHeader;
            TextView adminLockedFeaturesHeader = ViewBindings.findChildViewById(rootView, id);
            if (adminLockedFeaturesHeader == null) {
                break missingId;
            }

            id = R.id.adminLockedFeaturesList;
            LinearLayout adminLockedFeaturesList = ViewBindings.findChildViewById(rootView, id);
            if (adminLockedFeaturesList == null) {
                break missingId;
            }

            id = R.id.adminLockedMessage;
            TextView adminLockedMessage = ViewBindings.findChildViewById(rootView, id);
            if (adminLockedMessage == null) {
                break missingId;
            }

            id = R.id.adminManagedSettingsContainer;
            LinearLayout adminManagedSettingsContainer = ViewBindings.findChildViewById(rootView, id);
            if (adminManagedSettingsContainer == null) {
                break missingId;
            }

            id = R.id.adminManagedSettingsTitle;
            TextView adminManagedSettingsTitle = ViewBindings.findChildViewById(rootView, id);
            if (adminManagedSettingsTitle == null) {
                break missingId;
            }

            id = R.id.adminOverlaySection;
            LinearLayout adminOverlaySection = ViewBindings.findChildViewById(rootView, id);
            if (adminOverlaySection == null) {
                break missingId;
            }

            id = R.id.adminPanelAccess;
            LinearLayout adminPanelAccess = ViewBindings.findChildViewById(rootView, id);
            if (adminPanelAccess == null) {
                break missingId;
            }

            id = R.id.adminPanelDeveloper;
            LinearLayout adminPanelDeveloper = ViewBindings.findChildViewById(rootView, id);
            if (adminPanelDeveloper == null) {
                break missingId;
            }

            id = R.id.adminPanelFeatures;
            LinearLayout adminPanelFeatures = ViewBindings.findChildViewById(rootView, id);
            if (adminPanelFeatures == null) {
                break missingId;
            }

            id = R.id.adminPanelTabs;
            LinearLayout adminPanelTabs = ViewBindings.findChildViewById(rootView, id);
            if (adminPanelTabs == null) {
                break missingId;
            }

            id = R.id.adminPanelTools;
            LinearLayout adminPanelTools = ViewBindings.findChildViewById(rootView, id);
            if (adminPanelTools == null) {
                break missingId;
            }

            id = R.id.adminReportBtn;
            Button adminReportBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminReportBtn == null) {
                break missingId;
            }

            id = R.id.adminSaveLockedFeaturesBtn;
            Button adminSaveLockedFeaturesBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminSaveLockedFeaturesBtn == null) {
                break missingId;
            }

            id = R.id.adminSessionInfo;
            TextView adminSessionInfo = ViewBindings.findChildViewById(rootView, id);
            if (adminSessionInfo == null) {
                break missingId;
            }

            // A lookup that succeeds only for a view of the wrong type still passes the null
            // check, so the error message below covers absent views, not mismatched ones.
            id = R.id.adminShowEmergencyBtn;
            Button adminShowEmergencyBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminShowEmergencyBtn == null) {
                break missingId;
            }

            // There is no lookup or break for this field. The search below rootView never matches
            // the root itself, so the root is taken directly and can never be reported as missing.
            // If rootView is not a FrameLayout, this cast throws ClassCastException rather than
            // the missing-view error, but only after the earlier lookups have passed.
            FrameLayout adminTabContent = (FrameLayout) rootView;

            // Lookups resume with the remaining fields; from here on a failure still reports the
            // id set just before it, unaffected by the root step above.
            id = R.id.adminTabEnableList;
            LinearLayout adminTabEnableList = ViewBindings.findChildViewById(rootView, id);
            if (adminTabEnableList == null) {
                break missingId;
            }

            id = R.id.adminTabEnableSaveBtn;
            Button adminTabEnableSaveBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminTabEnableSaveBtn == null) {
                break missingId;
            }

            id = R.id.adminTabSyncRefreshBtn;
            Button adminTabSyncRefreshBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminTabSyncRefreshBtn == null) {
                break missingId;
            }

            id = R.id.adminTabSyncStatus;
            TextView adminTabSyncStatus = ViewBindings.findChildViewById(rootView, id);
            if (adminTabSyncStatus == null) {
                break missingId;
            }

            id = R.id.adminTabTokenInputLayout;
            TextInputLayout adminTabTokenInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (adminTabTokenInputLayout == null) {
                break missingId;
            }

            id = R.id.adminTabUnlockStatus;
            TextView adminTabUnlockStatus = ViewBindings.findChildViewById(rootView, id);
            if (adminTabUnlockStatus == null) {
                break missingId;
            }

            id = R.id.adminTabUnlockToken;
            TextInputEditText adminTabUnlockToken = ViewBindings.findChildViewById(rootView, id);
            if (adminTabUnlockToken == null) {
                break missingId;
            }

            id = R.id.adminTempUnlockBtn;
            Button adminTempUnlockBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminTempUnlockBtn == null) {
                break missingId;
            }

            id = R.id.adminTempUnlockInput;
            TextInputEditText adminTempUnlockInput = ViewBindings.findChildViewById(rootView, id);
            if (adminTempUnlockInput == null) {
                break missingId;
            }

            id = R.id.adminTempUnlockInputLayout;
            TextInputLayout adminTempUnlockInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (adminTempUnlockInputLayout == null) {
                break missingId;
            }

            id = R.id.adminTempUnlockSection;
            LinearLayout adminTempUnlockSection = ViewBindings.findChildViewById(rootView, id);
            if (adminTempUnlockSection == null) {
                break missingId;
            }

            id = R.id.adminTempUnlockStatus;
            TextView adminTempUnlockStatus = ViewBindings.findChildViewById(rootView, id);
            if (adminTempUnlockStatus == null) {
                break missingId;
            }

            id = R.id.adminTestCrashScreenBtn;
            Button adminTestCrashScreenBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminTestCrashScreenBtn == null) {
                break missingId;
            }

            id = R.id.adminUnlockedContent;
            LinearLayout adminUnlockedContent = ViewBindings.findChildViewById(rootView, id);
            if (adminUnlockedContent == null) {
                break missingId;
            }

            // Last lookup; reaching the next statement means no break fired and every local holds
            // a non-null view.
            id = R.id.adminValidateTokenBtn;
            Button adminValidateTokenBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminValidateTokenBtn == null) {
                break missingId;
            }

            // Arguments must follow the constructor's parameter order exactly. Many neighbouring
            // parameters share a type, such as the leading CheckBox values, so a swap would still
            // compile but attach fields to the wrong widgets. rootView is passed again as the root
            // and is the same object as adminTabContent.
            return new TabAdminBinding((FrameLayout) rootView, adminAppUiActionButtonsBar,
                    adminAppUiApiUrlSection, adminAppUiAppAdminSection, adminAppUiCameraOverlayMode,
                    adminAppUiCrashSection, adminAppUiDeviceStatusBar, adminAppUiLoggingSection,
                    adminAppUiUvcFullScreen, adminAppUiWebserverSection, adminBetaFeaturesSwitch,
                    adminDevDebugModeSwitch, adminDraggableOverlaySwitch,
                    adminGlobalOverrideDeveloperAdmin, adminInnerTabLayout, adminLockSessionBtn,
                    adminLockedFeaturesContainer, adminLockedFeaturesHeader,
                    adminLockedFeaturesList, adminLockedMessage, adminManagedSettingsContainer,
                    adminManagedSettingsTitle, adminOverlaySection, adminPanelAccess,
                    adminPanelDeveloper, adminPanelFeatures, adminPanelTabs, adminPanelTools,
                    adminReportBtn, adminSaveLockedFeaturesBtn, adminSessionInfo,
                    adminShowEmergencyBtn, adminTabContent, adminTabEnableList,
                    adminTabEnableSaveBtn, adminTabSyncRefreshBtn, adminTabSyncStatus,
                    adminTabTokenInputLayout, adminTabUnlockStatus, adminTabUnlockToken,
                    adminTempUnlockBtn, adminTempUnlockInput, adminTempUnlockInputLayout,
                    adminTempUnlockSection, adminTempUnlockStatus, adminTestCrashScreenBtn,
                    adminUnlockedContent, adminValidateTokenBtn);
        }
        // Runs only after a break. getResourceName turns the numeric id into its resource name so
        // the message is readable; if the id is not found in the resources, it throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as a NullPointerException at bind time rather than as a null
        // field later; nothing in this class catches it, so it propagates through inflate as well.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
