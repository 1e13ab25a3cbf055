/*
 * Base adapter that builds both list rows and drop-down rows by inflating a layout resource,
 * leaving subclasses to bind cursor data into them.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class InflatingCursorAdapter extends CursorAdapter {

    private int layoutResource;
    private int dropDownLayoutResource;
    private LayoutInflater inflater;

    public InflatingCursorAdapter(Context context, int resourceId, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);

        // Both row kinds start with the same layout id taken from the constructor.
        layoutResource = dropDownLayoutResource = resourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false with the parent lets the parent's layout params apply without attaching
        // the row, since the list view attaches rows itself.
        return inflater.inflate(layoutResource, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(dropDownLayoutResource, parent, false);
    }
}
