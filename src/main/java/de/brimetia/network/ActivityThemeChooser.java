package de.brimetia.network;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import de.brimetia.network.adapter.ColorChooserAdapter;
import de.brimetia.network.util.Preferences;

/**
 * Lets the user choose the app theme: light or dark base, primary and accent colour among the
 * colours of ColorThemedActivity, and the inverse variant. ThemePreviewFragment shows the choice
 * before it is saved, because getThemeResource is overridden to build the style from the choice.
 * Saving stores the four theme settings; screens opened afterwards use the new theme.
 */
public class ActivityThemeChooser extends ColorThemedActivity {

    private int baseTheme;
    private int primaryPosition;
    private int accentPosition;
    private boolean inverse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseTheme = Preferences.getUserBaseTheme(this);
        primaryPosition = Preferences.getUserPrimaryColorPosition(this);
        accentPosition = Preferences.getUserAccentColorPosition(this);
        inverse = Preferences.isUserThemeInversive(this);
        if (savedInstanceState != null) {
            baseTheme = savedInstanceState.getInt("user_base_theme", baseTheme);
            primaryPosition = savedInstanceState.getInt("user_primary_color_position", primaryPosition);
            accentPosition = savedInstanceState.getInt("user_accent_color_position", accentPosition);
            inverse = savedInstanceState.getBoolean("user_theme_inversive", inverse);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_chooser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_theme_chooser_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        RadioGroup base = (RadioGroup) findViewById(R.id.activity_theme_chooser_base);
        base.check(baseTheme == 1 ? R.id.activity_theme_chooser_dark : R.id.activity_theme_chooser_light);
        base.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                baseTheme = checkedId == R.id.activity_theme_chooser_dark ? 1 : 0;
                showPreview();
            }
        });

        RecyclerView primary = (RecyclerView) findViewById(R.id.activity_theme_chooser_primary);
        primary.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        primary.setAdapter(new ColorChooserAdapter(this, COLORS_500, primaryPosition,
                new ColorChooserAdapter.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int index) {
                        primaryPosition = index;
                        showPreview();
                    }
                }));

        RecyclerView accent = (RecyclerView) findViewById(R.id.activity_theme_chooser_accent);
        accent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        accent.setAdapter(new ColorChooserAdapter(this, COLORS_300, accentPosition,
                new ColorChooserAdapter.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int index) {
                        accentPosition = index;
                        showPreview();
                    }
                }));

        CheckBox inverseBox = (CheckBox) findViewById(R.id.activity_theme_chooser_inverse);
        inverseBox.setChecked(inverse);
        inverseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                inverse = isChecked;
                showPreview();
            }
        });

        findViewById(R.id.activity_theme_chooser_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.setUserBaseTheme(ActivityThemeChooser.this, baseTheme);
                Preferences.setUserPrimaryColorPosition(ActivityThemeChooser.this, primaryPosition);
                Preferences.setUserAccentColorPosition(ActivityThemeChooser.this, accentPosition);
                Preferences.setUserThemeInversive(ActivityThemeChooser.this, inverse);
                finish();
            }
        });

        if (savedInstanceState == null) {
            showPreview();
        }
    }

    /**
     * The style of the current choice, which is not saved yet; the saved theme when no such
     * style exists.
     */
    @Override
    public int getThemeResource() {
        int themeResId = getResources().getIdentifier("AppTheme" + getBaseThemeName(baseTheme)
                + getColorName(primaryPosition) + getColorName(accentPosition)
                + getInverseSuffix(inverse), "style", getPackageName());
        return themeResId != 0 ? themeResId : super.getThemeResource();
    }

    private void showPreview() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_theme_chooser_preview, ThemePreviewFragment.newInstance())
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("user_base_theme", baseTheme);
        outState.putInt("user_primary_color_position", primaryPosition);
        outState.putInt("user_accent_color_position", accentPosition);
        outState.putBoolean("user_theme_inversive", inverse);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
