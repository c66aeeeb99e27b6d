/*
 * Binds the views of the dircon_setup_fragment layout to typed fields so callers can reach them
 * without repeated lookups. The inflate overloads build the view tree from that layout and pass
 * its root to bind. bind looks up every required child by resource ID, stops at the first one that
 * is absent, and otherwise hands them all to the private constructor. The resulting object holds
 * the root and its children as final fields, so each instance reflects one inflated tree and never
 * changes after construction.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class DirconSetupFragmentBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout; it is the same view bind received, so it is the top of the tree the other
   * fields were found in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is one child that bind found under the root; all are non-null because
   * bind throws before construction if any lookup returns null.
   */
  @NonNull
  public final AppCompatImageView dsfBoxContentsAImage;

  @NonNull
  public final TextView dsfBoxContentsATitle;

  @NonNull
  public final AppCompatImageView dsfBoxContentsBImage;

  @NonNull
  public final TextView dsfBoxContentsBTitle;

  @NonNull
  public final ConstraintLayout dsfBoxContentsSection;

  @NonNull
  public final TextView dsfBoxContentsTitle;

  @NonNull
  public final ConstraintLayout dsfButton;

  @NonNull
  public final UIButton dsfGotIt;

  @NonNull
  public final AppCompatImageView dsfHeaderImage;

  @NonNull
  public final TextView dsfHeaderText;

  @NonNull
  public final AppCompatImageView dsfInstallation1Image;

  @NonNull
  public final TextView dsfInstallation1Title;

  @NonNull
  public final AppCompatImageView dsfInstallation2Image;

  @NonNull
  public final TextView dsfInstallation2Title;

  @NonNull
  public final AppCompatImageView dsfInstallation3Image;

  @NonNull
  public final TextView dsfInstallation3Note;

  @NonNull
  public final TextView dsfInstallation3Title;

  @NonNull
  public final TextView dsfInstallationNote;

  @NonNull
  public final ConstraintLayout dsfInstallationSection;

  @NonNull
  public final TextView dsfInstallationTitle;

  @NonNull
  public final AppCompatImageView dsfNeededButNotIncludedAImage;

  @NonNull
  public final TextView dsfNeededButNotIncludedATitle;

  @NonNull
  public final AppCompatImageView dsfNeededButNotIncludedBImage;

  @NonNull
  public final TextView dsfNeededButNotIncludedBTitle;

  @NonNull
  public final ConstraintLayout dsfNeededButNotIncludedSection;

  @NonNull
  public final TextView dsfNeededButNotIncludedTitle;

  /**
   * Private so instances come only from bind, which has already checked every argument against
   * null; the constructor itself only stores references and checks nothing.
   */
  private DirconSetupFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView dsfBoxContentsAImage, @NonNull TextView dsfBoxContentsATitle,
      @NonNull AppCompatImageView dsfBoxContentsBImage, @NonNull TextView dsfBoxContentsBTitle,
      @NonNull ConstraintLayout dsfBoxContentsSection, @NonNull TextView dsfBoxContentsTitle,
      @NonNull ConstraintLayout dsfButton, @NonNull UIButton dsfGotIt,
      @NonNull AppCompatImageView dsfHeaderImage, @NonNull TextView dsfHeaderText,
      @NonNull AppCompatImageView dsfInstallation1Image, @NonNull TextView dsfInstallation1Title,
      @NonNull AppCompatImageView dsfInstallation2Image, @NonNull TextView dsfInstallation2Title,
      @NonNull AppCompatImageView dsfInstallation3Image, @NonNull TextView dsfInstallation3Note,
      @NonNull TextView dsfInstallation3Title, @NonNull TextView dsfInstallationNote,
      @NonNull ConstraintLayout dsfInstallationSection, @NonNull TextView dsfInstallationTitle,
      @NonNull AppCompatImageView dsfNeededButNotIncludedAImage,
      @NonNull TextView dsfNeededButNotIncludedATitle,
      @NonNull AppCompatImageView dsfNeededButNotIncludedBImage,
      @NonNull TextView dsfNeededButNotIncludedBTitle,
      @NonNull ConstraintLayout dsfNeededButNotIncludedSection,
      @NonNull TextView dsfNeededButNotIncludedTitle) {
    this.rootView = rootView;
    this.dsfBoxContentsAImage = dsfBoxContentsAImage;
    this.dsfBoxContentsATitle = dsfBoxContentsATitle;
    this.dsfBoxContentsBImage = dsfBoxContentsBImage;
    this.dsfBoxContentsBTitle = dsfBoxContentsBTitle;
    this.dsfBoxContentsSection = dsfBoxContentsSection;
    this.dsfBoxContentsTitle = dsfBoxContentsTitle;
    this.dsfButton = dsfButton;
    this.dsfGotIt = dsfGotIt;
    this.dsfHeaderImage = dsfHeaderImage;
    this.dsfHeaderText = dsfHeaderText;
    this.dsfInstallation1Image = dsfInstallation1Image;
    this.dsfInstallation1Title = dsfInstallation1Title;
    this.dsfInstallation2Image = dsfInstallation2Image;
    this.dsfInstallation2Title = dsfInstallation2Title;
    this.dsfInstallation3Image = dsfInstallation3Image;
    this.dsfInstallation3Note = dsfInstallation3Note;
    this.dsfInstallation3Title = dsfInstallation3Title;
    this.dsfInstallationNote = dsfInstallationNote;
    this.dsfInstallationSection = dsfInstallationSection;
    this.dsfInstallationTitle = dsfInstallationTitle;
    this.dsfNeededButNotIncludedAImage = dsfNeededButNotIncludedAImage;
    this.dsfNeededButNotIncludedATitle = dsfNeededButNotIncludedATitle;
    this.dsfNeededButNotIncludedBImage = dsfNeededButNotIncludedBImage;
    this.dsfNeededButNotIncludedBTitle = dsfNeededButNotIncludedBTitle;
    this.dsfNeededButNotIncludedSection = dsfNeededButNotIncludedSection;
    this.dsfNeededButNotIncludedTitle = dsfNeededButNotIncludedTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DirconSetupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the returned root is unattached and its layout params are not
    // generated for any container; the caller must add getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirconSetupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted, so the call returns the
    // layout's own root rather than parent; parent is still passed so that root gets layout params
    // suited to it, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.dircon_setup_fragment, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly; with a null parent this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing child still throws even though the root
    // has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static DirconSetupFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the ID whose lookup
    // failed, which the message below reports.
    int id;
    // Each lookup below first assigns id, then breaks out of this block on null; reaching the
    // return at the end means all 26 children were found.
    missingId: {
      id = R.id.dsf_box_contents_a_image;
      // findChildViewById searches below the root, not the root itself, and returns the match
      // typed by the assignment's target; if the layout gives this ID to a view of another class,
      // the cast fails with ClassCastException instead of yielding null.
      AppCompatImageView dsfBoxContentsAImage = ViewBindings.findChildViewById(rootView, id);
      if (dsfBoxContentsAImage == null) {
        break missingId;
      }

      id = R.id.dsf_box_contents_a_title;
      TextView dsfBoxContentsATitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfBoxContentsATitle == null) {
        break missingId;
      }

      id = R.id.dsf_box_contents_b_image;
      AppCompatImageView dsfBoxContentsBImage = ViewBindings.findChildViewById(rootView, id);
      if (dsfBoxContentsBImage == null) {
        break missingId;
      }

      id = R.id.dsf_box_contents_b_title;
      TextView dsfBoxContentsBTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfBoxContentsBTitle == null) {
        break missingId;
      }

      id = R.id.dsf_box_contents_section;
      ConstraintLayout dsfBoxContentsSection = ViewBindings.findChildViewById(rootView, id);
      if (dsfBoxContentsSection == null) {
        break missingId;
      }

      id = R.id.dsf_box_contents_title;
      TextView dsfBoxContentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfBoxContentsTitle == null) {
        break missingId;
      }

      id = R.id.dsf_button;
      ConstraintLayout dsfButton = ViewBindings.findChildViewById(rootView, id);
      if (dsfButton == null) {
        break missingId;
      }

      id = R.id.dsf_got_it;
      UIButton dsfGotIt = ViewBindings.findChildViewById(rootView, id);
      if (dsfGotIt == null) {
        break missingId;
      }

      id = R.id.dsf_header_image;
      AppCompatImageView dsfHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (dsfHeaderImage == null) {
        break missingId;
      }

      id = R.id.dsf_header_text;
      TextView dsfHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (dsfHeaderText == null) {
        break missingId;
      }

      id = R.id.dsf_installation_1_image;
      AppCompatImageView dsfInstallation1Image = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallation1Image == null) {
        break missingId;
      }

      id = R.id.dsf_installation_1_title;
      TextView dsfInstallation1Title = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallation1Title == null) {
        break missingId;
      }

      id = R.id.dsf_installation_2_image;
      AppCompatImageView dsfInstallation2Image = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallation2Image == null) {
        break missingId;
      }

      id = R.id.dsf_installation_2_title;
      TextView dsfInstallation2Title = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallation2Title == null) {
        break missingId;
      }

      id = R.id.dsf_installation_3_image;
      AppCompatImageView dsfInstallation3Image = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallation3Image == null) {
        break missingId;
      }

      id = R.id.dsf_installation_3_note;
      TextView dsfInstallation3Note = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallation3Note == null) {
        break missingId;
      }

      id = R.id.dsf_installation_3_title;
      TextView dsfInstallation3Title = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallation3Title == null) {
        break missingId;
      }

      id = R.id.dsf_installation_note;
      TextView dsfInstallationNote = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallationNote == null) {
        break missingId;
      }

      id = R.id.dsf_installation_section;
      ConstraintLayout dsfInstallationSection = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallationSection == null) {
        break missingId;
      }

      id = R.id.dsf_installation_title;
      TextView dsfInstallationTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfInstallationTitle == null) {
        break missingId;
      }

      id = R.id.dsf_needed_but_not_included_a_image;
      AppCompatImageView dsfNeededButNotIncludedAImage = ViewBindings.findChildViewById(rootView, id);
      if (dsfNeededButNotIncludedAImage == null) {
        break missingId;
      }

      id = R.id.dsf_needed_but_not_included_a_title;
      TextView dsfNeededButNotIncludedATitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfNeededButNotIncludedATitle == null) {
        break missingId;
      }

      id = R.id.dsf_needed_but_not_included_b_image;
      AppCompatImageView dsfNeededButNotIncludedBImage = ViewBindings.findChildViewById(rootView, id);
      if (dsfNeededButNotIncludedBImage == null) {
        break missingId;
      }

      id = R.id.dsf_needed_but_not_included_b_title;
      TextView dsfNeededButNotIncludedBTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfNeededButNotIncludedBTitle == null) {
        break missingId;
      }

      id = R.id.dsf_needed_but_not_included_section;
      ConstraintLayout dsfNeededButNotIncludedSection = ViewBindings.findChildViewById(rootView, id);
      if (dsfNeededButNotIncludedSection == null) {
        break missingId;
      }

      id = R.id.dsf_needed_but_not_included_title;
      TextView dsfNeededButNotIncludedTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfNeededButNotIncludedTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so binding a view whose top element
      // is some other type throws ClassCastException here, after all 26 lookups have passed.
      return new DirconSetupFragmentBinding((ConstraintLayout) rootView, dsfBoxContentsAImage,
          dsfBoxContentsATitle, dsfBoxContentsBImage, dsfBoxContentsBTitle, dsfBoxContentsSection,
          dsfBoxContentsTitle, dsfButton, dsfGotIt, dsfHeaderImage, dsfHeaderText,
          dsfInstallation1Image, dsfInstallation1Title, dsfInstallation2Image, dsfInstallation2Title,
          dsfInstallation3Image, dsfInstallation3Note, dsfInstallation3Title, dsfInstallationNote,
          dsfInstallationSection, dsfInstallationTitle, dsfNeededButNotIncludedAImage,
          dsfNeededButNotIncludedATitle, dsfNeededButNotIncludedBImage,
          dsfNeededButNotIncludedBTitle, dsfNeededButNotIncludedSection, dsfNeededButNotIncludedTitle);
    }
    // Reached only through a break. getResourceName turns the failed ID into its
    // package:type/entry name. Lookups run in field order, so when several views are absent only
    // the first is named: if both dsf_got_it and dsf_header_text are missing, the message names
    // dsf_got_it, which is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never get a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
