/*
 * Fills a list with contact compatibility results, where each row is a String[] holding the names
 * at index 0 and the percentage text at index 1. The text colour shades from red to green by the
 * percentage. getView inflates a new row view on every call instead of reusing convertView.
 */
package com.norlaVex.norlavex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public class ResultContactsAdapter extends ArrayAdapter<String[]> {

	// region Attributes (fields)

	private final Context context;
	private final List<String[]> values;

	// endregion Attributes (fields)

	// region Constructors

	public ResultContactsAdapter( Context context, List<String[]> values ) {
		super( context, R.layout.list_contacts, values );
		this.context = context;
		this.values = values;
	}

	// endregion Constructors

	// region Methods

	@NonNull
    @SuppressLint( "ViewHolder" )
    @Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		LayoutInflater inflater = ( LayoutInflater ) context
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// Formatage de la cellule.
		View rowView = inflater.inflate( R.layout.list_contacts, parent, false );
		rowView.setBackgroundResource( R.drawable.list_slector_row );

		TextView names = rowView.findViewById( R.id.names );
		TextView compatibility = rowView.findViewById( R.id.compatibility );
		names.setText( values.get( position )[0] );
		compatibility.setText( values.get( position )[1] + " %" );

		// Update color in function of percentage ( 0% is red, 100% is green ).
		int colorComp = ( int ) ( ( Double.parseDouble( values.get( position )[1] ) / 100.0 ) * 255 );
		int color = Color.rgb( ( 255 - colorComp ), colorComp, 0 );
		names.setTextColor( color );
		compatibility.setTextColor( color );

		return rowView;
	}

	// endregion Methods
}
