package com.cyvirel.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.cyvirel.mvp.interfaces.RequiresPresenter;

/**
 * Base fragment: inflates getLayoutId() through data binding, lets the subclass set up its views
 * and events, then hands itself to the presenter named by {@link RequiresPresenter}.
 */
public abstract class BaseBindingLazyFragment<P extends BasePresenter> extends Fragment {
    private P presenter;

    public abstract int getLayoutId();

    public abstract void initView(ViewDataBinding binding);

    /**
     * Sets up listeners once the views exist; subclasses call super.
     */
    public void addEvents(ViewDataBinding binding) {
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        initView(binding);
        addEvents(binding);
        getPresenter().takeView(this);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLazy();
    }

    /**
     * Called each time the fragment resumes.
     */
    protected void onResumeLazy() {
    }

    /**
     * The presenter, made on first use from the class's {@link RequiresPresenter}.
     */
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        if (presenter == null) {
            RequiresPresenter requires = getClass().getAnnotation(RequiresPresenter.class);
            try {
                presenter = (P) requires.value().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create the presenter of " + getClass().getName(), e);
            }
        }
        return presenter;
    }

    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    /**
     * Shows or hides a busy state; this screen has none of its own, the page shows its progress.
     */
    public void loading(boolean show) {
    }
}
