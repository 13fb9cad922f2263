/*
 * Lets the user pick one color from a fixed primary grid and an optional secondary grid, then
 * reports it and closes. The constructor inflates the layout and hands it to setView(View). That method
 * fills both grids with one ColorButton per color resource and wires the expand toggle. Every
 * button shares colorClickListener, so any pick forwards the button's chosen color to the optional
 * listener and dismisses the dialog.
 */
package de.brimetia.network;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brimetia.network.view.ColorButton;

/**
 * Dialog that lets the user pick a color from a primary palette and an expandable secondary palette.
 */
public class ColorChooserDialog extends AlertDialog {
	/**
	 * Color resource ids for the grid that is always shown; addColorButton appends buttons in
	 * array order, so this order is the on-screen order.
	 */
	public static int[] primaryColors = {
        R.color.materialBlue500,
        R.color.materialLightBlue800,
        R.color.materialBlue800,
        R.color.materialIndigo500,
        R.color.materialIndigo800,
        R.color.materialPink500,
		R.color.materialPink800,
		R.color.materialPurple500,
		R.color.materialPurple800,
		R.color.materialDeepPurple800,
		R.color.materialLightGreen500,
		R.color.materialGreen500,
		R.color.materialTeal500,
		R.color.materialLightGreen800,
		R.color.materialGreen800,
		R.color.materialYellow700,
		R.color.materialAmber500,
		R.color.materialYellow800,
		R.color.materialAmber800,
		R.color.materialOrange800,
		R.color.materialDeepOrange500,
		R.color.materialDeepOrange800,
		R.color.materialRed500,
		R.color.materialRed800,
		R.color.materialRed900,
		R.color.materialBrown500,
		R.color.materialBrown800,
		R.color.materialGrey500,
		R.color.materialGrey800,
		R.color.materialGrey900,
	};
	/**
	 * Color resource ids for the expandable grid; its buttons are built at the same time as the
	 * primary ones, so expanding only changes visibility.
	 */
	private int[] secondaryColors = {
		R.color.materialRed200,
		R.color.materialRed400,
		R.color.materialPink400,
		R.color.materialPink700,
		R.color.materialRed700,
		R.color.materialPurple200,
		R.color.materialDeepPurple400,
		R.color.materialPurple400,
		R.color.materialPurple700,
		R.color.materialDeepPurple700,
		R.color.materialIndigo200,
		R.color.materialIndigo400,
		R.color.materialBlue400,
		R.color.materialBlue700,
		R.color.materialIndigo700,
		R.color.materialLightBlue200,
		R.color.materialLightBlue400,
		R.color.materialCyan400,
		R.color.materialCyan700,
		R.color.materialLightBlue700,
		R.color.materialTeal200,
		R.color.materialTeal400,
		R.color.materialGreen400,
		R.color.materialGreen700,
		R.color.materialTeal700,
		R.color.materialLightGreen200,
		R.color.materialLightGreen400,
		R.color.materialLime400,
		R.color.materialLime700,
		R.color.materialLightGreen700,
		R.color.materialYellow200,
		R.color.materialYellow400,
		R.color.materialYellow600,
		R.color.materialAmber400,
		R.color.materialAmber700,
		R.color.materialOrange200,
		R.color.materialOrange400,
		R.color.materialOrange700,
		R.color.materialDeepOrange400,
		R.color.materialDeepOrange700,
		R.color.materialBrown200,
		R.color.materialBrown300,
		R.color.materialBrown400,
		R.color.materialBrown600,
		R.color.materialBrown700,
		R.color.materialGrey400,
		R.color.materialBlueGrey400,
		R.color.materialBlueGrey600,
		R.color.materialGrey600,
		R.color.materialGrey700
	};

	private GridLayout secondaryGrid;
	private TextView expandButton;
	private OnColorSelectedListener listener;
	/**
	 * One listener instance shared by every color button in both grids.
	 */
	private View.OnClickListener colorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener may be null, and the dialog still dismisses in that case, so a tap
			// always closes it.
			if (listener != null)
				listener.onColorSelected(((ColorButton) v).getChosenColor());
			ColorChooserDialog.this.dismiss();
		}
	};

	/**
	 * Constructor
	 *
	 * @param context  context used to inflate the dialog
	 * @param listener notified with the chosen color, may be null
	 */
	public ColorChooserDialog(Context context, OnColorSelectedListener listener) {
		super(context);
		this.listener = listener;
		setTitle(context.getString(R.string.dialog_title_choose_color));
		// With a non-null root, View.inflate attaches the layout to that throwaway LinearLayout
		// and returns the root, so setView(View) searches its children by id.
		setView(View.inflate(context, R.layout.dialog_color_chooser, new LinearLayout(context)));
	}

	/**
	 * Expects the layout to contain both grids and the expand TextView under these ids; a missing
	 * id would make the later calls throw a NullPointerException.
	 */
	@Override
	public void setView(View view) {
		GridLayout primaryGrid = (GridLayout) view.findViewById(R.id.dialog_color_chooser_primaryGrid);
		expandButton           = (TextView) view.findViewById(R.id.dialog_color_chooser_expand);
		secondaryGrid          = (GridLayout) view.findViewById(R.id.dialog_color_chooser_secondaryGrid);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		for (int primaryColor : primaryColors) {
			addColorButton(inflater, primaryGrid, primaryColor);
		}
		expandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only GONE flips to VISIBLE; VISIBLE or INVISIBLE both become GONE.
				secondaryGrid.setVisibility(secondaryGrid.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				// Reads the visibility back after the flip, so the label and the icon below always
				// match the grid's new state.
				expandButton.setText(secondaryGrid.getVisibility() == View.GONE ? R.string.dialog_button_expand_colors : R.string.dialog_button_collapse_colors);
				expandButton.setCompoundDrawablesWithIntrinsicBounds(
					0, 0,
					secondaryGrid.getVisibility() == View.GONE ? R.drawable.ic_action_content_expand_24dp : R.drawable.ic_action_content_collapse_24dp,
					0
				);
			}
		});
		// The secondary buttons are added even while the grid is hidden, so they appear at once
		// when expanded.
		for (int secondaryColor : secondaryColors) {
			addColorButton(inflater, secondaryGrid, secondaryColor);
		}
		// Calls up only after both grids and the toggle are set up.
		super.setView(view);
	}

	private void addColorButton(LayoutInflater inflater, ViewGroup parent, int colorRes) {
		// attachToRoot is false so inflate returns the button itself, making the cast valid, with
		// layout params taken from the parent; addView then attaches it.
		ColorButton button = (ColorButton) inflater.inflate(R.layout.dialog_color_chooser_button, parent, false);
		button.setChosenColorResource(colorRes);
		button.setOnClickListener(colorClickListener);
		parent.addView(button);
	}

	/**
	 * Receives the value returned by getChosenColor of the tapped button.
	 */
	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}
}
