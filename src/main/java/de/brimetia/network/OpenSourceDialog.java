/*
 * Fills two heading and text pairs with open-source license notices. Headings come from the first
 * two entries of a string array, so the array needs at least two items. Texts are read from two
 * raw resources.
 */
package de.brimetia.network;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import de.brimetia.network.util.Logger;

import java.util.Scanner;

public class OpenSourceDialog extends AlertDialog {
	private String[] licenses;
	private Context context;

	protected OpenSourceDialog(Context context) {
		super(context);
		this.context  = context;
		licenses      = context.getResources().getStringArray(R.array.open_source_licenses);
	}

	@Override
	public void setView(View view) {
		TextView head1View  = (TextView) view.findViewById(R.id.tv_dialog_opensource_head1);
		TextView text1View  = (TextView) view.findViewById(R.id.tv_dialog_opensource1);
		TextView head2View  = (TextView) view.findViewById(R.id.tv_dialog_opensource_head2);
		TextView text2View  = (TextView) view.findViewById(R.id.tv_dialog_opensource2);

		text1View.setText(readRawText(R.raw.holographlicense));
		text2View.setText(readRawText(R.raw.google_material_icons));
		head1View.setText(licenses[0]);
		head2View.setText(licenses[1]);

		super.setView(view);
	}

	/**
	 * Scanner splits on whitespace and each token is rejoined after a single space. Line breaks
	 * therefore collapse, and the result starts with a space. On an exception the error is logged
	 * and the text read so far is returned.
	 */
	private String readRawText(int id) {
		Scanner in            = new Scanner(context.getResources().openRawResource(id));
		StringBuilder builder = new StringBuilder();

		try {
			while (in.hasNext()) {
				builder.append(" ").append(in.next());
			}
		} catch (Exception e) {
			Logger.log(OpenSourceDialog.class.getSimpleName(), e.getMessage());
		}
		in.close();
		return builder.toString();
	}
}
