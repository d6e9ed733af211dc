/*
 * Binds every clickable view in the about screen's layout to its handler method on an
 * AboutFragment. ButterKnife.inject(this, v) in AboutFragment.onCreateView leads to inject here,
 * with the freshly inflated layout as source. inject walks a fixed list of ids in order: it finds
 * each view through the Finder and gives it a DebouncingOnClickListener that calls one no-argument
 * method on the target. No fields are bound, so the fragment only talks back to this class through
 * those listeners. reset keeps no state of its own to clear.
 */
package com.telrivik.ski2themoon.about;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrivik.ski2themoon.R;

public class AboutFragment$$ViewInjector {
  /**
   * Finder hides how a view is looked up in source; for the fragment, source is the root View
   * returned by the layout inflater. The target is captured by every anonymous listener below, so
   * each listener keeps the fragment reachable for as long as its view holds it. Lookups run one
   * after another, so if one id is missing from the layout, inject stops there: the views before
   * it already have listeners and the views after it get none.
   */
  public static void inject(final ButterKnife.Finder finder, final AboutFragment target, Object source) {
    // A single local is reused for every lookup, because each view is only needed long enough to
    // attach its listener.
    View view;
    // findRequiredView fails with an exception instead of returning null when the id is absent.
    // The quoted method name is the text ButterKnife uses in that error, so a missing button is
    // reported as the handler that could not be bound.
    view = finder.findRequiredView(source, R.id.btn_a_video, "method 'videoPressed'");
    // DebouncingOnClickListener is shared ButterKnife behaviour. After one click reaches doClick,
    // further clicks on any debouncing listener are dropped until the main thread has handled the
    // current one. For example, a double tap that lands within one frame opens the video once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // The clicked view arrives as p0 but is not passed on, so every handler on the target
        // takes no arguments.
        @Override public void doClick(
          android.view.View p0
        ) {
          // The call runs on the main thread, inside the click dispatch. Anything slow in the
          // handler blocks the UI, and an exception it throws escapes into the click dispatch.
          target.videoPressed();
        }
      });
    // Partner entries use ll_ ids while the rest use iv_ or btn_ ids. Only the View API is used
    // here, so the kind of widget behind an id can change in the layout without touching this
    // binding.
    view = finder.findRequiredView(source, R.id.ll_a_partner_snowcamp, "method 'partnerSnowCampPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.partnerSnowCampPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_a_partner_ski2themoon, "method 'partnerSki2TheMoonPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.partnerSki2TheMoonPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_a_partner_skitracks, "method 'partnerSkiTracksPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.partnerSkiTracksPressed();
        }
      });
    // This partner row is the last one; the next bindings are the social icons. In the fragment,
    // these icons can choose between an app link and a browser link.
    view = finder.findRequiredView(source, R.id.ll_a_partner_gompels, "method 'partnerGompelsPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.partnerGompelsPressed();
        }
      });
    // This binding only forwards the click. Any choice about which app opens the link, and any
    // fallback to the browser, happens inside the target method.
    view = finder.findRequiredView(source, R.id.iv_a_facebook, "method 'socialFacebookPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.socialFacebookPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_instagram, "method 'socialInstagramPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.socialInstagramPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_twitter, "method 'socialTwitterPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.socialTwitterPressed();
        }
      });
    // Sponsor logo bindings start here. Each one pairs an iv_a_sponsor_ id with a target method,
    // and the quoted name in the error text has to match that method.
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_skiclub, "method 'sponsorSkiClubPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiClubPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_delancey, "method 'sponsorDelanceyPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorDelanceyPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_inthesnow, "method 'sponsorInTheSnowPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorInTheSnowPressed();
        }
      });
    // The id uses an underscore inside the sponsor name while the method name does not. The layout
    // id and the method name only have to match each other through this line, not through any
    // naming pattern.
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_warren_smith, "method 'sponsorWarrenSmithPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorWarrenSmithPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_skiworld, "method 'sponsorSkiWorldPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiWorldPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_basi, "method 'sponsorBasiPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorBasiPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_ellisbrigham, "method 'sponsorEllisBrighamPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorEllisBrighamPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_bss, "method 'sponsorBSSPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorBSSPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_sse, "method 'sponsorSSEPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSSEPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_sss, "method 'sponsorSSSPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSSSPressed();
        }
      });
    // Each block is independent of the others. Adding a new clickable sponsor means adding a view
    // id to the layout, a handler on the fragment, and a find-and-listen pair like this one.
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_ssw, "method 'sponsorSSWPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSSWPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_skiweekends, "method 'sponsorSkiWeekendsPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiWeekendsPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_ernalow, "method 'sponsorErnaLowPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorErnaLowPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_interski, "method 'sponsorInterskiPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorInterskiPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_basecamp, "method 'sponsorBasecampPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorBasecampPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_sigb, "method 'sponsorSIGBPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSIGBPressed();
        }
      });
    // Order only matters for which bindings are already in place if an earlier lookup fails.
    // Clicks are always routed by the view each listener is attached to, never by position in this
    // list.
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_source, "method 'sponsorSourcePressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSourcePressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_snowbizz, "method 'sponsorSnowbizzPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSnowbizzPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_mint, "method 'sponsorMintPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorMintPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_absolutelysnow, "method 'sponsorAbsolutelySnowPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorAbsolutelySnowPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_scuk, "method 'sponsorSCUKPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSCUKPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_skisafari, "method 'sponsorSkiSafariPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiSafariPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_skiplex, "method 'sponsorSkiPlexPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiPlexPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_offthepiste, "method 'sponsorOffThePistePressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorOffThePistePressed();
        }
      });
    // The quoted method name must name a method the target really has. It appears only in the
    // error text, but a wrong name would send a maintainer to the wrong handler.
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_snowchateaux, "method 'sponsorSnowChateauxPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSnowChateauxPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_purepowder, "method 'sponsorPurePowderPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorPurePowderPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_planetski, "method 'sponsorPlanetSkiPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorPlanetSkiPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_j2ski, "method 'sponsorJ2SkiPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorJ2SkiPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_chaletfinder, "method 'sponsorChaletFinderPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorChaletFinderPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_snowcentre, "method 'sponsorSnowCentrePressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSnowCentrePressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_skipedia, "method 'sponsorSkiPediaPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiPediaPressed();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_heavenpublicity, "method 'sponsorHeavenPublicityPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorHeavenPublicityPressed();
        }
      });
    // This is the last binding. A view whose id is in the layout but not in this list gets no
    // click behaviour from this class.
    view = finder.findRequiredView(source, R.id.iv_a_sponsor_skierstrust, "method 'sponsorSkiersTrustPressed'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.sponsorSkiersTrustPressed();
        }
      });
  }

  /**
   * Nothing is stored on the target by inject, so there are no view references to clear when the
   * fragment's view is torn down. The listeners go away together with the views they are attached
   * to.
   */
  public static void reset(AboutFragment target) {
  }
}
