/*
 * Shows or removes a banner AdView inside its container and passes pause, resume and destroy on to
 * it. Once the view is removed, the field is null and all later calls do nothing.
 */
package de.brimetia.network.util;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;

/**
 * Steuerung von AdMob.
 *
 */
public class AdController {
	ViewGroup container;
	AdView adView;

	public AdController(View container, View adView) {
		this.container = (ViewGroup) container;
		this.adView = (AdView) adView;
	}

	/**
	 * Passing true shows the container and hands adView.a a request built through c_2.a. Passing
	 * false hides the container, calls c() and drops the view for good.
	 */
	public void setAdVisible(boolean visible) {
		if (adView != null) {
			if (visible) {
				container.setVisibility(View.VISIBLE);
				c_2 adRequest = new c_2.a()
						.a("STUDENT")
						.a();
				this.adView.a(adRequest);
			} else {
				container.setVisibility(View.GONE);
				this.adView.c();
				this.adView = null;
			}
		}
	}

	/**
	 * Anzeige fortsetzen.
	 */
	public void resume() {
		if (adView != null)
			adView.b();
	}

	/**
	 * Anzeige pausieren.
	 */
	public void pause() {
		if (adView != null)
			adView.a();
	}

	/**
	 * Anzeige deaktivieren.
	 */
	public void destroy() {
		if (adView != null)
			adView.c();
	}
}
