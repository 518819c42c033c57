/*
 * List fragment that shows recordings of one CallFilterType (ALL, INC, OUT or FAV) through a
 * CallRecordAdapter over the shared repository. newInstance stores the type name and a section
 * number in the arguments; setArguments and onAttach both turn the name back into listType. The
 * host must be MainActivity2 and must implement OnItemSelectedListener, which receives row checks
 * and count changes. onAttach also registers the fragment's tag under its type name in the host's
 * tabFragmentTags. The list stays hidden while the repository loads and is shown once the adapter
 * reports a count.
 */
package com.BraleMex;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.CRFree.R;
import com.BraleMex.logic.CRApplication;
import com.BraleMex.logic.CallFilterType;
import com.BraleMex.logic.CallRecordAdapter;

public class RecordListFragment extends ListFragment implements CallRecordAdapter.OnItemCheckListener,
    CallRecordAdapter.OnCountChangeListener {
  private MainActivity2 host;
  private RecordListFragment.OnItemSelectedListener listener;
  public CallFilterType listType;

  /**
   * Unknown names fall back to ALL. A null name throws at equals.
   */
  private CallFilterType parseListType(String name) {
    // Compares against each constant's toString(), the same form newInstance writes into the
    // arguments.
    if (name.equals(CallFilterType.ALL.toString())) {
      return CallFilterType.ALL;
    } else if (name.equals(CallFilterType.INC.toString())) {
      return CallFilterType.INC;
    } else if (name.equals(CallFilterType.OUT.toString())) {
      return CallFilterType.OUT;
    } else if (name.equals(CallFilterType.FAV.toString())) {
      return CallFilterType.FAV;
    } else {
      return CallFilterType.ALL;
    }
  }

  public static RecordListFragment newInstance(int sectionNumber, CallFilterType listType) {
    RecordListFragment fragment = new RecordListFragment();
    Bundle bundle = new Bundle();
    // Stored one higher than the value passed in.
    bundle.putInt("ARG_SECTION_NUMBER", sectionNumber + 1);
    bundle.putString("ARG_LIST_TYPE", listType.toString());
    fragment.setArguments(bundle);
    return fragment;
  }

  public CallRecordAdapter getRecordAdapter() {
    return (CallRecordAdapter)super.getListAdapter();
  }

  @Override
  public void onItemChecked(View v) {
    this.listener.onItemCheck(v);
  }

  @Override
  public void onCountChanged(int count, CallFilterType listType) {
    // The non-short-circuit & evaluates both checks; the list is shown and the count forwarded
    // only when the fragment is both added and visible.
    if (isAdded() & isVisible()) {
      setListShown(true);
      listener.onCountChanged(count, listType);
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setEmptyText(this.getString(R.string.hint_empty_list));

    // The adapter is created only when none is set yet, and the list stays hidden until
    // onCountChanged shows it.
    if (this.getRecordAdapter() == null) {
      CallRecordAdapter recordAdapter = new CallRecordAdapter(
          this.host, CRApplication.repository, this.listType);
      recordAdapter.setItemCheckListener(this);
      recordAdapter.setCountListener(this);
      this.setListAdapter(recordAdapter);
      this.setListShown(false);
    }
    host.registerForContextMenu(this.getListView());
    // Row clicks go straight to the host activity, which must be an OnItemClickListener.
    this.getListView().setOnItemClickListener(this.host);
    this.getListView().setDivider(null);
    this.getListView().setDividerHeight(0);

    // While the repository is loading the list stays hidden; otherwise an empty adapter is
    // filtered with an empty string to fill it.
    if (CRApplication.repository.getPlayer().isLoading()) {
      this.setListShown(false);
    } else if (this.getRecordAdapter().getCount() == 0) {
      this.getRecordAdapter().getFilter().filter("");
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Both casts require the host activity; a host without the listener interface gets the
    // rethrown ClassCastException.
    this.host = (MainActivity2)activity;
    try {
      this.listener = (RecordListFragment.OnItemSelectedListener)activity;
    } catch (ClassCastException ex) {
      throw new ClassCastException(activity.toString()
          + " должен быть реализован интерфейс OnItemSelectedListener");
    }
    // A missing type name keeps the value already set by setArguments.
    String listTypeName = getArguments().getString("ARG_LIST_TYPE");
    if (listTypeName != null) {
      this.listType = parseListType(listTypeName);
    }
    // listType must be set by this point, or toString() throws.
    this.host.tabFragmentTags.put(listType.toString(), this.getTag());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    setHasOptionsMenu(true);    
    return view;
  }

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);

    // Parses the type as soon as arguments arrive, so listType is set before onAttach.
    this.listType = parseListType(getArguments().getString("ARG_LIST_TYPE"));
  }

  //interface for communicating with host activity
  public interface OnItemSelectedListener {
    /**
     * Called from the fragment's onCountChanged with the item count.
     */
    void onCountChanged(int count, CallFilterType listType);
    /**
     * Receives the row view whose check state changed.
     */
    void onItemCheck(View v);
  }
}
