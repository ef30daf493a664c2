/*
 * Shows every theme as a color swatch in a five-column grid, previews a tapped color in a strip
 * and applies the choice. A tap stores the theme in the activity's theme field, which the button
 * then acts on: buyers of the ad-free purchase apply it at once, and others get a dialog offering
 * premium or a video ad. Applying saves the preference and restarts the app at MessagesActivity in
 * a fresh task. The isAATAdShown flag carries one ad result over to onResume, where the theme is
 * applied once the user returns.
 */
package com.galderex.hide.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galderex.hide.R;
import com.galderex.hide.activities.BaseActivity;
import com.galderex.hide.activities.MessagesActivity;
import com.galderex.hide.newBilling.NewBillingSingleton;
import com.galderex.hide.utils.AdMob;
import com.galderex.hide.utils.CustomDialog;
import com.galderex.hide.utils.Utilities;

public class ThemesActivity extends BaseActivity {
	/**
	 * Theme picked in the grid; it is null until the first tap, and both confirm and applyTheme do
	 * nothing while it is null.
	 */
	ThemePreference.Theme theme;

	public static final String THEME_CHANGED = "THEME.changed";
	String APPLIED;
	String APPLY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_themes);
		// Button and row labels, read once here and reused by the adapter.
		APPLIED = getResources().getString(R.string.applied);
		APPLY = getResources().getString(R.string.apply);

		setSupportActionBar(findViewById(R.id.toolbar));

		showView = findViewById(R.id.viewShow);

        RecyclerView rcv = this.findViewById(R.id.rcv);
		rcv.setLayoutManager(new GridLayoutManager(this, 5));
        // values() returns every constant in declaration order, so a grid position equals the
        // theme's ordinal.
        rcv.setAdapter(new ThemeAdapter(this, ThemePreference.Theme.values()));

        button = this.findViewById(R.id.botton);
		// Nothing is picked yet, so the button starts as APPLIED.
		button.setText(APPLIED);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Purchasers skip the confirmation dialog; confirm also does nothing if no theme
				// is picked or the pick is already active.
				if (NewBillingSingleton.getInstance(ThemesActivity.this).isAdsPurchased()) {
					applyTheme(theme);
				} else {
					confirm();
				}

			}
		});

		AdMob.get().cacheAdsIfRequired(this);

		try {
			// Opening from a notification makes Back go home instead of to the previous screen.
			if (getIntent() != null && getIntent().getExtras() != null &&
					getIntent().getExtras().getBoolean("isFromNotification", false)) {
				isFromNotification = true;
			}
		} catch (Exception e) {

		}
	}

    /**
     * Set when the ad helper reports an AAT ad; read and cleared in onResume.
     */
    boolean isAATAdShown = false;
	private boolean isFromNotification = false;

	@Override
	public void onBackPressed() {
		if (isFromNotification) {
			Utilities.goToHome(this);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the pending theme once the user returns after that kind of ad, then clears the
		// flag so later resumes do nothing.
		if (isAATAdShown) {
			applyTheme(theme);
		}
		isAATAdShown = false;
    }

    Button button;
	View showView;

	private void confirm() {
		// Leaves without a dialog when nothing is picked or the pick is already the active theme.
		if (theme == null) {
			return;
        } else {
			if (ThemePreference.isThemeApplied(theme))
				return;
		}
		Utilities.logEvent("Theme", "Theme Confirmation");
		final CustomDialog dialog = new CustomDialog(this);
		final AlertDialog alertDialog = dialog.create();
		dialog.setMessage(getResources().getString(R.string.do_you_want_to_apply_this_theme));
		dialog.setTitle(getString(R.string.confirm_theme));

		// The positive choice sends the user to the premium screen without applying the theme.
		dialog.setPositiveBtn(getResources().getString(R.string.go_premium), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				Utilities.openPremiumActivity();
			}
		});
		dialog.setNegativeBtn(getResources().getString(R.string.watch_video), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The last three arguments go to AdMob as flags; the returned value is only
				// logged.
				boolean shown = AdMob.get().showInterstitialAd(new AdMob.InterstitialAdEventHandler() {
					@Override
					public void onAdShown() {
					}

					@Override
					public void onAdFailedToLoad() {
						// A failed load and a closed ad both apply the theme.
						applyTheme(theme);
					}

					@Override
					public void onAdClosed() {
						applyTheme(theme);
					}

					@Override
					public void onAATAdShown() {
                        isAATAdShown = true;
                    }
				}, ThemesActivity.this, false, true, true);
				try {
					Utilities.logEvent("Theme", "Theme Ad Shown -" + shown);
				} catch (Exception e) {

				}
				alertDialog.dismiss();
			}
		});
		alertDialog.show();

	}

	/**
	 * Saves first, then starts MessagesActivity with NEW_TASK and CLEAR_TASK, which removes the
	 * existing task so no screen built under the old theme remains, and finishes this one.
	 */
	private void applyTheme(ThemePreference.Theme theme) {
		if (theme == null) {
			return;
		}
		try {
			Utilities.logEvent("Theme", "Theme Applied -" + theme.getColorCode());
		} catch (Exception e) {

		}
		ThemePreference.saveTheme(theme);

		Intent intent = new Intent(this, MessagesActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Goes straight to the framework's back handling, so the toolbar Up arrow ignores
		// isFromNotification.
		super.onBackPressed();
		return true;
	}

	/**
	 * Binds one swatch per theme and tracks the last tapped row so it can be drawn larger than the
	 * rest.
	 */
	public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Vh> {

		private Context context;

		private ThemePreference.Theme[] themes;

		public ThemeAdapter(Context context, ThemePreference.Theme[] themes) {
			this.context = context;
			this.themes = themes;
		}

		@Override
		public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Vh(LayoutInflater.from(context).inflate(R.layout.item_theme_row, parent, false));
		}

		/**
		 * -1 means no row has been tapped yet; while it stays -1, only the applied theme is
		 * enlarged.
		 */
		private int tappedPosition = -1;

		@Override
		public void onBindViewHolder(final Vh holder, final int position) {
			final ThemePreference.Theme theme = themes[position];
			holder.themeName.setText(makeName(theme.name()));
			holder.colorView.setBackgroundColor(Color.parseColor(theme.getColorCode()));
			if (ThemePreference.isThemeApplied(theme)) {
				holder.applyBtn.setText(APPLIED);
				scale(holder.colorView, 45);
			} else {
				holder.applyBtn.setText("");
			}
			// After a tap, size follows the tap alone: with DEFAULT applied and PARROT tapped,
			// DEFAULT's swatch is first set to 45 dp and then shrunk to 40.
			if (tappedPosition != -1) {
				if (tappedPosition == position) {
					scale(holder.colorView, 45);
				} else {
					scale(holder.colorView, 40);
				}
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scale(holder.colorView, 45);
					tappedPosition = position;
					// The preview strip shows the tapped color before anything is saved.
					showView.setBackgroundColor(Color.parseColor(theme.getColorCode()));
					// Rebinds every row so the previously tapped swatch shrinks back to 40 dp.
					ThemeAdapter.this.notifyDataSetChanged();
					button.setText(APPLY);
					ThemesActivity.this.theme = theme;
					// Tapping the active theme shows APPLIED again, and confirm will then return
					// early.
					if (ThemePreference.isThemeApplied(theme)) {
						button.setText(APPLIED);
					}
				}
			});
		}

		/**
		 * Sets a square sizeDp dp wide with new FrameLayout params, so the view's parent must be a
		 * FrameLayout. Any earlier margins or gravity are dropped.
		 */
		private void scale(View v, int sizeDp) {
			int dp = Utilities.getDP(context, sizeDp);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp, dp);
			v.setLayoutParams(layoutParams);
		}

		private String makeName(String name) {
			// Only underscores change: DEEP_OCEAN becomes "DEEP OCEAN", and the case is kept.
			return name.replace("_", " ");
		}

		@Override
		public int getItemCount() {
			return themes.length;
		}

		class Vh extends RecyclerView.ViewHolder {
			TextView themeName;
			TextView applyBtn;
			View colorView;

			public Vh(View itemView) {
				super(itemView);
				themeName = itemView.findViewById(R.id.textView);
				applyBtn = itemView.findViewById(R.id.textView2);
				colorView = itemView.findViewById(R.id.colorView);
			}
		}
	}
}
