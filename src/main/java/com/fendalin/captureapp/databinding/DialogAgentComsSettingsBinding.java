/*
 * Gives typed access to the views of the dialog_agent_coms_settings layout, whose root is a
 * ScrollView, so callers use fields instead of repeated id lookups. Either inflate overload builds
 * the view tree and hands its root to bind, and bind can also be called directly on a root that is
 * already inflated. bind resolves every required child id in a fixed order and builds the object
 * only when all of them are found; otherwise it throws, naming the first id that was missing. A
 * built binding holds only these final view references, so it stays tied to the one tree it was
 * bound from.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

/**
 * Instances come only from bind, because the constructor is private. That is what guarantees each
 * public field below refers to a real view rather than null.
 */
public final class DialogAgentComsSettingsBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, so callers see the root as the ScrollView that bind cast
   * it to.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat agentComsAutoSend;

  /**
   * The card, chevron and header fields come in matching sets for the connection, options, project
   * and task sections. Each field is bound from its own id, and nothing in this class links the
   * members of a set beyond the shared name prefix.
   */
  @NonNull
  public final MaterialCardView agentComsConnectionCard;

  @NonNull
  public final TextView agentComsConnectionChevron;

  @NonNull
  public final LinearLayout agentComsConnectionHeader;

  /**
   * Switches, spinners, buttons and the text input are bound as their concrete widget types, so
   * callers can read checked state, selection or text without casting.
   */
  @NonNull
  public final SwitchCompat agentComsCreateAsSubtask;

  @NonNull
  public final Button agentComsCreateProjectBtn;

  @NonNull
  public final Button agentComsCreateTaskBtn;

  @NonNull
  public final SwitchCompat agentComsEnabled;

  @NonNull
  public final SwitchCompat agentComsImagesEnabled;

  @NonNull
  public final MaterialCardView agentComsOptionsCard;

  @NonNull
  public final TextView agentComsOptionsChevron;

  @NonNull
  public final LinearLayout agentComsOptionsHeader;

  /**
   * The container and the spinner below it are looked up separately, so a layout that keeps the
   * spinner but drops this container still fails binding on agentComsParentTaskSection.
   */
  @NonNull
  public final LinearLayout agentComsParentTaskSection;

  @NonNull
  public final Spinner agentComsParentTaskSpinner;

  @NonNull
  public final MaterialCardView agentComsProjectCard;

  @NonNull
  public final TextView agentComsProjectChevron;

  @NonNull
  public final LinearLayout agentComsProjectHeader;

  @NonNull
  public final Spinner agentComsProjectSpinner;

  @NonNull
  public final Button agentComsQuickAddDestinationBtn;

  @NonNull
  public final TextView agentComsQuickAddDestinationText;

  @NonNull
  public final SwitchCompat agentComsQuickAddEnabled;

  @NonNull
  public final Button agentComsQuickNoteDestinationBtn;

  @NonNull
  public final TextView agentComsQuickNoteDestinationText;

  @NonNull
  public final SwitchCompat agentComsQuickNoteEnabled;

  @NonNull
  public final SwitchCompat agentComsShowStatusBar;

  @NonNull
  public final MaterialCardView agentComsTaskCard;

  @NonNull
  public final TextView agentComsTaskChevron;

  @NonNull
  public final LinearLayout agentComsTaskHeader;

  @NonNull
  public final Button agentComsTestBtn;

  @NonNull
  public final TextView agentComsTestResult;

  @NonNull
  public final EditText agentComsUrlInput;

  /**
   * The only field whose id lacks the agentComs prefix. It is still required, and because it is
   * the last lookup in bind, it is reported as missing only when every earlier view was found.
   */
  @NonNull
  public final SwitchCompat agentTabEnabled;

  /**
   * Receives views that bind has already resolved, in the same alphabetical order as the fields.
   * There are no null checks here, so the non-null guarantee depends entirely on bind having
   * checked each lookup first.
   */
  private DialogAgentComsSettingsBinding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat agentComsAutoSend, @NonNull MaterialCardView agentComsConnectionCard,
      @NonNull TextView agentComsConnectionChevron, @NonNull LinearLayout agentComsConnectionHeader,
      @NonNull SwitchCompat agentComsCreateAsSubtask, @NonNull Button agentComsCreateProjectBtn,
      @NonNull Button agentComsCreateTaskBtn, @NonNull SwitchCompat agentComsEnabled,
      @NonNull SwitchCompat agentComsImagesEnabled, @NonNull MaterialCardView agentComsOptionsCard,
      @NonNull TextView agentComsOptionsChevron, @NonNull LinearLayout agentComsOptionsHeader,
      @NonNull LinearLayout agentComsParentTaskSection, @NonNull Spinner agentComsParentTaskSpinner,
      @NonNull MaterialCardView agentComsProjectCard, @NonNull TextView agentComsProjectChevron,
      @NonNull LinearLayout agentComsProjectHeader, @NonNull Spinner agentComsProjectSpinner,
      @NonNull Button agentComsQuickAddDestinationBtn,
      @NonNull TextView agentComsQuickAddDestinationText,
      @NonNull SwitchCompat agentComsQuickAddEnabled,
      @NonNull Button agentComsQuickNoteDestinationBtn,
      @NonNull TextView agentComsQuickNoteDestinationText,
      @NonNull SwitchCompat agentComsQuickNoteEnabled,
      @NonNull SwitchCompat agentComsShowStatusBar, @NonNull MaterialCardView agentComsTaskCard,
      @NonNull TextView agentComsTaskChevron, @NonNull LinearLayout agentComsTaskHeader,
      @NonNull Button agentComsTestBtn, @NonNull TextView agentComsTestResult,
      @NonNull EditText agentComsUrlInput, @NonNull SwitchCompat agentTabEnabled) {
    // Plain assignments only: this class attaches no listeners and sets no values on any of the
    // views.
    this.rootView = rootView;
    this.agentComsAutoSend = agentComsAutoSend;
    this.agentComsConnectionCard = agentComsConnectionCard;
    this.agentComsConnectionChevron = agentComsConnectionChevron;
    this.agentComsConnectionHeader = agentComsConnectionHeader;
    this.agentComsCreateAsSubtask = agentComsCreateAsSubtask;
    this.agentComsCreateProjectBtn = agentComsCreateProjectBtn;
    this.agentComsCreateTaskBtn = agentComsCreateTaskBtn;
    this.agentComsEnabled = agentComsEnabled;
    this.agentComsImagesEnabled = agentComsImagesEnabled;
    this.agentComsOptionsCard = agentComsOptionsCard;
    this.agentComsOptionsChevron = agentComsOptionsChevron;
    this.agentComsOptionsHeader = agentComsOptionsHeader;
    this.agentComsParentTaskSection = agentComsParentTaskSection;
    this.agentComsParentTaskSpinner = agentComsParentTaskSpinner;
    this.agentComsProjectCard = agentComsProjectCard;
    this.agentComsProjectChevron = agentComsProjectChevron;
    this.agentComsProjectHeader = agentComsProjectHeader;
    this.agentComsProjectSpinner = agentComsProjectSpinner;
    this.agentComsQuickAddDestinationBtn = agentComsQuickAddDestinationBtn;
    this.agentComsQuickAddDestinationText = agentComsQuickAddDestinationText;
    this.agentComsQuickAddEnabled = agentComsQuickAddEnabled;
    this.agentComsQuickNoteDestinationBtn = agentComsQuickNoteDestinationBtn;
    this.agentComsQuickNoteDestinationText = agentComsQuickNoteDestinationText;
    this.agentComsQuickNoteEnabled = agentComsQuickNoteEnabled;
    this.agentComsShowStatusBar = agentComsShowStatusBar;
    this.agentComsTaskCard = agentComsTaskCard;
    this.agentComsTaskChevron = agentComsTaskChevron;
    this.agentComsTaskHeader = agentComsTaskHeader;
    this.agentComsTestBtn = agentComsTestBtn;
    this.agentComsTestResult = agentComsTestResult;
    this.agentComsUrlInput = agentComsUrlInput;
    this.agentTabEnabled = agentTabEnabled;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Every field is a descendant of this view, since bind searched only beneath it, so this is
    // the view to place on screen.
    return rootView;
  }

  @NonNull
  public static DialogAgentComsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's own layout_ attributes have no container to resolve
    // against. Use the three-argument form when the target container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAgentComsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params that match it. Attaching is
    // always false here and done below instead, so the returned view is the layout's own root
    // rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.dialog_agent_coms_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been attached, so if a view is missing the exception is thrown
    // while the root is already added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogAgentComsSettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in 'id'.
    int id;
    // Each failed lookup breaks to the code after this block, and the block is left normally only
    // through its return. As a result, the code after the block runs only on failure.
    missingId: {
      // Lookups run in alphabetical order of id name. If several views are missing, only the first
      // in this order is reported: with both agentComsEnabled and agentTabEnabled absent, the
      // error names agentComsEnabled, and agentTabEnabled is reported only once the first is
      // restored.
      id = R.id.agentComsAutoSend;
      // findChildViewById looks the id up among rootView's children and their descendants, and its
      // generic result is cast on assignment. A view that has this id but is not a SwitchCompat
      // therefore fails with ClassCastException rather than the missing-view error.
      SwitchCompat agentComsAutoSend = ViewBindings.findChildViewById(rootView, id);
      if (agentComsAutoSend == null) {
        break missingId;
      }

      id = R.id.agentComsConnectionCard;
      MaterialCardView agentComsConnectionCard = ViewBindings.findChildViewById(rootView, id);
      if (agentComsConnectionCard == null) {
        break missingId;
      }

      id = R.id.agentComsConnectionChevron;
      TextView agentComsConnectionChevron = ViewBindings.findChildViewById(rootView, id);
      if (agentComsConnectionChevron == null) {
        break missingId;
      }

      id = R.id.agentComsConnectionHeader;
      LinearLayout agentComsConnectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (agentComsConnectionHeader == null) {
        break missingId;
      }

      id = R.id.agentComsCreateAsSubtask;
      SwitchCompat agentComsCreateAsSubtask = ViewBindings.findChildViewById(rootView, id);
      if (agentComsCreateAsSubtask == null) {
        break missingId;
      }

      id = R.id.agentComsCreateProjectBtn;
      Button agentComsCreateProjectBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentComsCreateProjectBtn == null) {
        break missingId;
      }

      id = R.id.agentComsCreateTaskBtn;
      Button agentComsCreateTaskBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentComsCreateTaskBtn == null) {
        break missingId;
      }

      id = R.id.agentComsEnabled;
      SwitchCompat agentComsEnabled = ViewBindings.findChildViewById(rootView, id);
      if (agentComsEnabled == null) {
        break missingId;
      }

      id = R.id.agentComsImagesEnabled;
      SwitchCompat agentComsImagesEnabled = ViewBindings.findChildViewById(rootView, id);
      if (agentComsImagesEnabled == null) {
        break missingId;
      }

      id = R.id.agentComsOptionsCard;
      MaterialCardView agentComsOptionsCard = ViewBindings.findChildViewById(rootView, id);
      if (agentComsOptionsCard == null) {
        break missingId;
      }

      id = R.id.agentComsOptionsChevron;
      TextView agentComsOptionsChevron = ViewBindings.findChildViewById(rootView, id);
      if (agentComsOptionsChevron == null) {
        break missingId;
      }

      id = R.id.agentComsOptionsHeader;
      LinearLayout agentComsOptionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (agentComsOptionsHeader == null) {
        break missingId;
      }

      id = R.id.agentComsParentTaskSection;
      LinearLayout agentComsParentTaskSection = ViewBindings.findChildViewById(rootView, id);
      if (agentComsParentTaskSection == null) {
        break missingId;
      }

      id = R.id.agentComsParentTaskSpinner;
      Spinner agentComsParentTaskSpinner = ViewBindings.findChildViewById(rootView, id);
      if (agentComsParentTaskSpinner == null) {
        break missingId;
      }

      id = R.id.agentComsProjectCard;
      MaterialCardView agentComsProjectCard = ViewBindings.findChildViewById(rootView, id);
      if (agentComsProjectCard == null) {
        break missingId;
      }

      id = R.id.agentComsProjectChevron;
      TextView agentComsProjectChevron = ViewBindings.findChildViewById(rootView, id);
      if (agentComsProjectChevron == null) {
        break missingId;
      }

      id = R.id.agentComsProjectHeader;
      LinearLayout agentComsProjectHeader = ViewBindings.findChildViewById(rootView, id);
      if (agentComsProjectHeader == null) {
        break missingId;
      }

      id = R.id.agentComsProjectSpinner;
      Spinner agentComsProjectSpinner = ViewBindings.findChildViewById(rootView, id);
      if (agentComsProjectSpinner == null) {
        break missingId;
      }

      id = R.id.agentComsQuickAddDestinationBtn;
      Button agentComsQuickAddDestinationBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentComsQuickAddDestinationBtn == null) {
        break missingId;
      }

      id = R.id.agentComsQuickAddDestinationText;
      TextView agentComsQuickAddDestinationText = ViewBindings.findChildViewById(rootView, id);
      if (agentComsQuickAddDestinationText == null) {
        break missingId;
      }

      id = R.id.agentComsQuickAddEnabled;
      SwitchCompat agentComsQuickAddEnabled = ViewBindings.findChildViewById(rootView, id);
      if (agentComsQuickAddEnabled == null) {
        break missingId;
      }

      id = R.id.agentComsQuickNoteDestinationBtn;
      Button agentComsQuickNoteDestinationBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentComsQuickNoteDestinationBtn == null) {
        break missingId;
      }

      id = R.id.agentComsQuickNoteDestinationText;
      TextView agentComsQuickNoteDestinationText = ViewBindings.findChildViewById(rootView, id);
      if (agentComsQuickNoteDestinationText == null) {
        break missingId;
      }

      id = R.id.agentComsQuickNoteEnabled;
      SwitchCompat agentComsQuickNoteEnabled = ViewBindings.findChildViewById(rootView, id);
      if (agentComsQuickNoteEnabled == null) {
        break missingId;
      }

      id = R.id.agentComsShowStatusBar;
      SwitchCompat agentComsShowStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (agentComsShowStatusBar == null) {
        break missingId;
      }

      id = R.id.agentComsTaskCard;
      MaterialCardView agentComsTaskCard = ViewBindings.findChildViewById(rootView, id);
      if (agentComsTaskCard == null) {
        break missingId;
      }

      id = R.id.agentComsTaskChevron;
      TextView agentComsTaskChevron = ViewBindings.findChildViewById(rootView, id);
      if (agentComsTaskChevron == null) {
        break missingId;
      }

      id = R.id.agentComsTaskHeader;
      LinearLayout agentComsTaskHeader = ViewBindings.findChildViewById(rootView, id);
      if (agentComsTaskHeader == null) {
        break missingId;
      }

      id = R.id.agentComsTestBtn;
      Button agentComsTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentComsTestBtn == null) {
        break missingId;
      }

      id = R.id.agentComsTestResult;
      TextView agentComsTestResult = ViewBindings.findChildViewById(rootView, id);
      if (agentComsTestResult == null) {
        break missingId;
      }

      id = R.id.agentComsUrlInput;
      EditText agentComsUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (agentComsUrlInput == null) {
        break missingId;
      }

      id = R.id.agentTabEnabled;
      SwitchCompat agentTabEnabled = ViewBindings.findChildViewById(rootView, id);
      if (agentTabEnabled == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast of the root to ScrollView is the last
      // check made, so a root of another type throws ClassCastException only once all child ids
      // have resolved.
      return new DialogAgentComsSettingsBinding((ScrollView) rootView, agentComsAutoSend,
          agentComsConnectionCard, agentComsConnectionChevron, agentComsConnectionHeader,
          agentComsCreateAsSubtask, agentComsCreateProjectBtn, agentComsCreateTaskBtn,
          agentComsEnabled, agentComsImagesEnabled, agentComsOptionsCard, agentComsOptionsChevron,
          agentComsOptionsHeader, agentComsParentTaskSection, agentComsParentTaskSpinner,
          agentComsProjectCard, agentComsProjectChevron, agentComsProjectHeader,
          agentComsProjectSpinner, agentComsQuickAddDestinationBtn,
          agentComsQuickAddDestinationText, agentComsQuickAddEnabled,
          agentComsQuickNoteDestinationBtn, agentComsQuickNoteDestinationText,
          agentComsQuickNoteEnabled, agentComsShowStatusBar, agentComsTaskCard, agentComsTaskChevron,
          agentComsTaskHeader, agentComsTestBtn, agentComsTestResult, agentComsUrlInput,
          agentTabEnabled);
    }
    // id still holds the value set just before the failing break. getResourceName turns that
    // number into its package:type/entry name, so the message names the layout id rather than a
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps bind, and both inflate overloads that call it, from ever returning null,
    // which matches their @NonNull contracts.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
