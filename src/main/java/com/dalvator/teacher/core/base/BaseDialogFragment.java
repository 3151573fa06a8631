package com.dalvator.teacher.core.base;

/**
 * A page of a panel that a dialog shows: a BaseFragment that the dialog's own fragment stack holds.
 */
public abstract class BaseDialogFragment extends BaseFragment {
}
