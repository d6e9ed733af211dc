/*
 * Shows the about screen and turns taps on its video button, partner rows, social icons and
 * sponsor logos into external links. onCreate asks for options-menu callbacks, and onCreateView
 * inflates the layout and has ButterKnife attach click listeners to the handler methods. Most
 * handlers read a URL string resource and pass it to openURL, which starts an ACTION_VIEW
 * activity. The Facebook and Twitter handlers first try an app-specific URI and fall back to a web
 * URL. onCreateOptionsMenu strips four actions from the menu, and onDestroyView releases the
 * bindings.
 */
package com.telrivik.ski2themoon.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telrivik.ski2themoon.R;

/**
 * Holds no per-instance state, so an instance rebuilt by the system after a configuration change
 * behaves exactly like a new one.
 */
public class AboutFragment extends Fragment {
    private static final String LOG_TAG = "AboutFrag";

    /**
     * The fully qualified class name gives a tag that is unique to this class, which is useful
     * when finding the fragment again in a fragment manager.
     */
    public static final String FRAG_TAG = AboutFragment.class.getName();

    /**
     * No arguments bundle is set, because nothing in the fragment depends on launch parameters.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the share,
        // info, edit and upload actions would stay visible on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery, which adds the
        // returned view to the container itself.
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        // Binding must come after inflation, because the injector looks up each handler's view id
        // in v. If any bound id is missing from fragment_about, inject throws and the fragment's
        // view is not created.
        ButterKnife.inject(this, v);

        return v;
    }

    /**
     * If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
     * Nothing here catches it, so that failure goes to the click handler that called this method.
     */
    private void openURL(String url) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        // When the task is later reset, the activity opened here is cleared from it, so returning
        // to the app lands on this screen rather than the external page.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        appIntent.setType("text/plain");
        appIntent.setData(Uri.parse(url));
        startActivity(appIntent);
    }

    @OnClick(R.id.btn_a_video)
    public void videoPressed(){
        openURL(getString(R.string.url_youtube_video));
    }

    @OnClick(R.id.ll_a_partner_snowcamp)
    public void partnerSnowCampPressed(){
        openURL(getString(R.string.url_snowcamp_about));
    }

    @OnClick(R.id.ll_a_partner_ski2themoon)
    public void partnerSki2TheMoonPressed(){
        openURL(getString(R.string.url_ski2themoon_about));
    }

    @OnClick(R.id.ll_a_partner_skitracks)
    public void partnerSkiTracksPressed(){
        openURL(getString(R.string.url_partner_skitracks));
    }

    @OnClick(R.id.ll_a_partner_gompels)
    public void partnerGompelsPressed(){
        openURL(getString(R.string.url_partner_gompels));
    }

    @OnClick(R.id.iv_a_facebook)
    public void socialFacebookPressed(){
        // try to open the URL using the Facebook App
        try {

            // The scheme URI only resolves if an app has registered for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_social_facebook_scheme)));
            startActivity(intent);

            // if it fails, fall back to open in browser
        } catch(Exception e) {

            // Any exception from the first attempt, not just a missing app, leads here. If this
            // web intent also finds no handler, its exception is not caught.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_social_facebook_http))));

        }
    }

    @OnClick(R.id.iv_a_instagram)
    public void socialInstagramPressed(){
        // Goes straight to the web URL with no app attempt and no catch, so a device without a
        // browser throws here.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_social_instagram_http))));

    }

    @OnClick(R.id.iv_a_twitter)
    public void socialTwitterPressed(){
        // Same app-first, web-fallback pattern as socialFacebookPressed, with the Twitter scheme
        // and http resources.
        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_social_twitter_scheme)));
            startActivity(intent);

        } catch(Exception e) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_social_twitter_http))));

        }
    }

    @OnClick(R.id.iv_a_sponsor_skiclub)
    public void sponsorSkiClubPressed(){
        openURL(getString(R.string.url_sponsor_skiclubgb));
    }

    @OnClick(R.id.iv_a_sponsor_delancey)
    public void sponsorDelanceyPressed(){
        openURL(getString(R.string.url_sponsor_delancey));
    }

    @OnClick(R.id.iv_a_sponsor_inthesnow)
    public void sponsorInTheSnowPressed(){
        openURL(getString(R.string.url_sponsor_inthesnow));
    }

    @OnClick(R.id.iv_a_sponsor_warren_smith)
    public void sponsorWarrenSmithPressed(){
        openURL(getString(R.string.url_sponsor_warrensmith));
    }

    @OnClick(R.id.iv_a_sponsor_skiworld)
    public void sponsorSkiWorldPressed(){
        openURL(getString(R.string.url_sponsor_skiworld));
    }

    @OnClick(R.id.iv_a_sponsor_basi)
    public void sponsorBasiPressed(){
        openURL(getString(R.string.url_sponsor_basi));
    }

    @OnClick(R.id.iv_a_sponsor_ellisbrigham)
    public void sponsorEllisBrighamPressed(){
        openURL(getString(R.string.url_sponsor_ellisbrigham));
    }

    @OnClick(R.id.iv_a_sponsor_bss)
    public void sponsorBSSPressed(){
        openURL(getString(R.string.url_sponsor_bss));
    }

    @OnClick(R.id.iv_a_sponsor_sse)
    public void sponsorSSEPressed(){
        openURL(getString(R.string.url_sponsor_sse));
    }

    @OnClick(R.id.iv_a_sponsor_sss)
    public void sponsorSSSPressed(){
        openURL(getString(R.string.url_sponsor_sss));
    }

    @OnClick(R.id.iv_a_sponsor_ssw)
    public void sponsorSSWPressed(){
        openURL(getString(R.string.url_sponsor_ssw));
    }

    @OnClick(R.id.iv_a_sponsor_skiweekends)
    public void sponsorSkiWeekendsPressed(){
        openURL(getString(R.string.url_sponsor_skiweekends));
    }

    @OnClick(R.id.iv_a_sponsor_ernalow)
    public void sponsorErnaLowPressed(){
        openURL(getString(R.string.url_sponsor_ernalow));
    }

    @OnClick(R.id.iv_a_sponsor_interski)
    public void sponsorInterskiPressed(){
        openURL(getString(R.string.url_sponsor_interski));
    }

    @OnClick(R.id.iv_a_sponsor_basecamp)
    public void sponsorBasecampPressed(){
        openURL(getString(R.string.url_sponsor_basecamp));
    }

    @OnClick(R.id.iv_a_sponsor_sigb)
    public void sponsorSIGBPressed(){
        openURL(getString(R.string.url_sponsor_sigb));
    }

    @OnClick(R.id.iv_a_sponsor_source)
    public void sponsorSourcePressed(){
        openURL(getString(R.string.url_sponsor_source));
    }

    @OnClick(R.id.iv_a_sponsor_snowbizz)
    public void sponsorSnowbizzPressed(){
        openURL(getString(R.string.url_sponsor_snowbizz));
    }

    @OnClick(R.id.iv_a_sponsor_mint)
    public void sponsorMintPressed(){
        openURL(getString(R.string.url_sponsor_mint));
    }

    @OnClick(R.id.iv_a_sponsor_absolutelysnow)
    public void sponsorAbsolutelySnowPressed(){
        openURL(getString(R.string.url_sponsor_absolutelysnow));
    }

    @OnClick(R.id.iv_a_sponsor_scuk)
    public void sponsorSCUKPressed(){
        openURL(getString(R.string.url_sponsor_scuk));
    }

    @OnClick(R.id.iv_a_sponsor_skisafari)
    public void sponsorSkiSafariPressed(){
        openURL(getString(R.string.url_sponsor_skisafair));
    }

    @OnClick(R.id.iv_a_sponsor_skiplex)
    public void sponsorSkiPlexPressed(){
        openURL(getString(R.string.url_sponsor_skiplex));
    }

    @OnClick(R.id.iv_a_sponsor_offthepiste)
    public void sponsorOffThePistePressed(){
        openURL(getString(R.string.url_sponsor_offthepiste));
    }

    @OnClick(R.id.iv_a_sponsor_snowchateaux)
    public void sponsorSnowChateauxPressed(){
        openURL(getString(R.string.url_sponsor_snowchateaux));
    }

    @OnClick(R.id.iv_a_sponsor_purepowder)
    public void sponsorPurePowderPressed(){
        openURL(getString(R.string.url_sponsor_purepowder));
    }

    @OnClick(R.id.iv_a_sponsor_planetski)
    public void sponsorPlanetSkiPressed(){
        openURL(getString(R.string.url_sponsor_planetski));
    }

    @OnClick(R.id.iv_a_sponsor_j2ski)
    public void sponsorJ2SkiPressed(){
        openURL(getString(R.string.url_sponsor_j2ski));
    }

    @OnClick(R.id.iv_a_sponsor_chaletfinder)
    public void sponsorChaletFinderPressed(){
        openURL(getString(R.string.url_sponsor_chaletfinder));
    }

    @OnClick(R.id.iv_a_sponsor_snowcentre)
    public void sponsorSnowCentrePressed(){
        openURL(getString(R.string.url_sponsor_snowcentre));
    }

    @OnClick(R.id.iv_a_sponsor_skipedia)
    public void sponsorSkiPediaPressed(){
        openURL(getString(R.string.url_sponsor_skipedia));
    }

    @OnClick(R.id.iv_a_sponsor_heavenpublicity)
    public void sponsorHeavenPublicityPressed(){
        openURL(getString(R.string.url_sponsor_heavenpublicity));
    }

    @OnClick(R.id.iv_a_sponsor_skierstrust)
    public void sponsorSkiersTrustPressed(){
        openURL(getString(R.string.url_sponsor_skierstrust));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The call to super comes first so the menu already holds whatever was added before this
        // fragment removes its items. Menu.removeItem ignores ids that are not present, so this is
        // harmless if any of the four actions was never added.
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.action_share);
        menu.removeItem(R.id.action_info);
        menu.removeItem(R.id.action_edit);
        menu.removeItem(R.id.action_upload);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs the injector's reset for this class. The view and its listeners go away with
        // onDestroyView, and onCreateView binds again when the view is recreated.
        ButterKnife.reset(this);
    }
}
