/*
 * Looks up the eleven public views of the about screen under a root that was inflated elsewhere
 * and keeps them in final fields, with the root itself reachable through getScrollView. bind is
 * the only way to build an instance. It checks each required id in a fixed order, and the first
 * lookup that returns null ends the search and becomes an exception naming that id. The root is
 * cast to ScrollView, so it must be one. The object holds only view references and no other state.
 */
package obnotix.android.shared.minipiano.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import obnotix.android.shared.minipiano.AppResources.Id;
import obnotix.android.shared.minipiano.visualisation.AboutItemView;

/** View binding for the about screen layout. */
public final class AboutBinding {

    public final AboutItemView licensesItem;
    public final AboutItemView privacyItem;
    public final AboutItemView termsItem;
    public final AboutItemView shareItem;
    public final LinearLayout contactSection;
    public final TextView versionText;
    public final LinearLayout linksSection;
    public final AboutItemView supportItem;
    public final LinearLayout feedbackSection;
    public final AboutItemView donateItem;
    public final AboutItemView rateItem;

    /**
     * Holds the root passed to bind rather than a child found by id; it is kept private and read
     * only through getScrollView.
     */
    private final ScrollView scrollView;

    /**
     * The parameter order differs from the field order, with rateItem coming right after
     * termsItem, so a call must follow this signature rather than the field list; being private,
     * it is called only from bind.
     */
    private AboutBinding(ScrollView scrollView, AboutItemView licensesItem, AboutItemView privacyItem,
                          AboutItemView termsItem, AboutItemView rateItem, AboutItemView shareItem,
                       LinearLayout contactSection, TextView versionText, LinearLayout linksSection,
                       AboutItemView supportItem, LinearLayout feedbackSection, AboutItemView donateItem) {
        this.scrollView = scrollView;
        this.licensesItem = licensesItem;
        this.privacyItem = privacyItem;
        this.termsItem = termsItem;
        this.rateItem = rateItem;
        this.shareItem = shareItem;
        this.contactSection = contactSection;
        this.versionText = versionText;
        this.linksSection = linksSection;
        this.supportItem = supportItem;
        this.feedbackSection = feedbackSection;
        this.donateItem = donateItem;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Unlike the inflate methods of the sibling bindings, this only resolves children of an
     * existing view. Each step sets id before its lookup, so when a break leaves the labelled
     * block, id still names the view that was not found. Example: if licenses and privacy are
     * found but terms is not, the block exits with id equal to Id.terms_item, and the exception
     * names that resource.
     */
    public static AboutBinding bind(View root) {
        int id;
        missingId: {
            id = Id.licenses_item;
            // findChildViewById takes its return type from the assignment, so a view with this id
            // but of another class throws ClassCastException here instead of counting as missing.
            final AboutItemView licenses = ViewBindings.findChildViewById(root, id);
            if (licenses == null) break missingId;

            id = Id.privacy_item;
            final AboutItemView privacy = ViewBindings.findChildViewById(root, id);
            if (privacy == null) break missingId;

            id = Id.terms_item;
            final AboutItemView terms = ViewBindings.findChildViewById(root, id);
            if (terms == null) break missingId;

            id = Id.rate_item;
            final AboutItemView rate = ViewBindings.findChildViewById(root, id);
            if (rate == null) break missingId;

            id = Id.share_item;
            final AboutItemView share = ViewBindings.findChildViewById(root, id);
            if (share == null) break missingId;

            id = Id.contact_section;
            final LinearLayout contact = ViewBindings.findChildViewById(root, id);
            if (contact == null) break missingId;

            id = Id.version_text;
            final TextView version = ViewBindings.findChildViewById(root, id);
            if (version == null) break missingId;

            id = Id.links_section;
            final LinearLayout links = ViewBindings.findChildViewById(root, id);
            if (links == null) break missingId;

            id = Id.support_item;
            final AboutItemView support = ViewBindings.findChildViewById(root, id);
            if (support == null) break missingId;

            id = Id.feedback_section;
            final LinearLayout feedback = ViewBindings.findChildViewById(root, id);
            if (feedback == null) break missingId;

            id = Id.donate_item;
            final AboutItemView donate = ViewBindings.findChildViewById(root, id);
            if (donate == null) break missingId;

            // Reached only when all eleven lookups succeeded; the cast of root throws
            // ClassCastException if the layout's top view is not a ScrollView.
            return new AboutBinding(
                    (ScrollView) root,
                    licenses,
                    privacy,
                    terms,
                    rate,
                    share,
                    contact,
                    version,
                    links,
                    support,
                    feedback,
                    donate
            );
        }
        // getResourceName turns the failed id into its full package:type/entry name, which is
        // appended to the message; the failure is raised as an unchecked NullPointerException.
        final String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
