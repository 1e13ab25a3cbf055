/*
 * Declares a binding over the adapter_style_menu layout that holds a RecyclerView and a title,
 * with two bindable variables: a raw List of items and a CategoryViewModel handler. The static
 * inflate overloads route to ViewDataBinding.inflateInternal and cast the result, and the abstract
 * setters leave the data handling to a concrete subclass.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import category.viewmodel.CategoryViewModel;

import java.util.List;
import com.galmebex.jinfm.R;

public abstract class AbstractChannelListBinding extends ViewDataBinding {
	// views
	@NonNull
	public final RecyclerView recyclerView;
	@NonNull
	public final TextView titleView;
	// variables
	@Bindable
	protected List items;
	@Bindable
	protected CategoryViewModel handler;

	/**
	 * The parameter order, title before recycler, differs from the field assignment order; callers
	 * must follow the parameter list.
	 */
	protected AbstractChannelListBinding(Object element, View view, int statusView, TextView titleView, RecyclerView recyclerView) {
		super(element, view, statusView);
		this.recyclerView = recyclerView;
		this.titleView = titleView;
	}

	@NonNull
	public static AbstractChannelListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		DataBindingUtil.getDefaultComponent();
		return inflate(inflater, parent, attachToParent, (Object) null);
	}

	@NonNull
	public static AbstractChannelListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attach, @Nullable Object handler) {
		return (AbstractChannelListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_style_menu, parent, attach, handler);
	}

	public abstract void setItems(@Nullable List items);

	public abstract void setHandler(@Nullable CategoryViewModel handler);
}
