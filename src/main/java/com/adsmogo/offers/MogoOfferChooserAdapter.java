package com.adsmogo.offers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The rows of the built-in list dialog: one per entrance label, dark on the dialog's white list.
 * Row i stands for offer i.
 */
public class MogoOfferChooserAdapter extends ArrayAdapter<String> {

	public MogoOfferChooserAdapter(Context context, String[] offerList) {
		super(context, android.R.layout.simple_list_item_1, offerList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setTextColor(Color.BLACK);
		return row;
	}
}
