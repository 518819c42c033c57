package com.BraleMex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.ListFragment;

import com.CRFree.R;
import com.BraleMex.contract.RecordItem;
import com.BraleMex.logic.RecordListAdapter;
import com.BraleMex.logic.RecordManager;

import java.util.ArrayList;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * Loader id 2 is used throughout this class: onCreateLoader builds a loader only for it, and onLoadFinished only acts on
 * results from it.
 */
public class ListExceptionsFragment extends ListFragment implements RecordListAdapter.OnItemCheckListener, LoaderManager.LoaderCallbacks<ArrayList<RecordItem>>
{

	// Контекст приложения
	private Context appContext;

	// Активити, к которой прикреплён этот фрагмент
	private ExceptionsActivity exceptionsActivity;

	public RecordListAdapter getAdapter()
	{
		// The cast assumes the adapter is the RecordListAdapter installed in onActivityCreated, which first
		// checks this for null.
		return (RecordListAdapter) super.getListAdapter();
	}

	@Override
	public Loader<ArrayList<RecordItem>> onCreateLoader(int id, Bundle args)
	{

		switch (id) {
			case 2:
				return new ExceptionsLoader(appContext, this.exceptionsActivity.exceptionManager, this);
			default:
				// Any id other than 2 gets no loader.
				return null;
		}

	}

	@Override
	public void onLoaderReset(Loader<ArrayList<RecordItem>> loader)
	{

	}

	@Override
	public void onLoadFinished(Loader<ArrayList<RecordItem>> loader, ArrayList<RecordItem> exceptions)
	{
		if (loader.getId() == 2) {
			getAdapter().replaceItems(exceptions);
			setListShown(true);
			// listListener is set only in onAttach, so results must not arrive before the fragment is
			// attached.
			this.listListener.onCountChanged(getAdapter().getCount());
		}
	}

	/**
	 * Класс загрузчика показа исключений из репозитория
	 *
	 */
	public static class ExceptionsLoader extends androidx.loader.content.AsyncTaskLoader<ArrayList<RecordItem>>
	{

		// Инициируется во время создания объекта
		private RecordManager exceptionManager;

		// Признак того, что загрузку нужно запустить
		private Boolean loadPending = Boolean.TRUE;

		private ListExceptionsFragment fragment;

		/**
		 * Создает новый экземпляр класса
		 * 
		 * @param context
		 *            Контекст приложения
		 */
		public ExceptionsLoader(Context context, RecordManager exceptionManager, ListExceptionsFragment fragment)
		{
			super(context);

			this.exceptionManager = exceptionManager;
			this.fragment = fragment;
		}

		@Override
		public ArrayList<RecordItem> loadInBackground()
		{

			// Заполняем репозиторий, если он пуст
			if (exceptionManager.getHelper().getAll().size() < 1)
				exceptionManager.getHelper().loadItems();

			// Items are loaded only when the helper list is empty. A non-empty list is returned as
			// it is, with no reload.
			return exceptionManager.getHelper().getAll();
		}

		@Override
		public void deliverResult(ArrayList<RecordItem> exceptions)
		{
			super.deliverResult(exceptions);
		}

		@Override
		protected void onReset()
		{
			super.onReset();
			// Re-arms the flag so that the next onStartLoading call starts a load again.
			loadPending = Boolean.TRUE;
		}

		@Override
		protected void onStartLoading()
		{
			// onStartLoading does its work once after construction and once after each onReset. Calls in between
			// do nothing.
			if (loadPending) {
				loadPending = Boolean.FALSE;
				// The checks and the empty catch keep a failure in this cleanup from stopping forceLoad()
				// below.
				if (fragment.isVisible() && fragment.getListView() != null) {
					try {
						// Скрываем список и очищаем адаптер перед новой загрузкой
						fragment.setListShown(false);
						fragment.getAdapter().clear();
					} catch (Exception ex) {
					}
				}
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading()
		{
			cancelLoad();
		}

	}

	/**
	 * Загружает в список репозиторий исключений
	 */
	public void loadExceptions()
	{
		// Если загрузчика ещё нет
		if (getLoaderManager().getLoader(2) == null) {
			// Создаем новый загрузчик
			getLoaderManager().initLoader(2, null, this);
		}
		else {
			// Иначе перезапускаем существующий загрузчик
			getLoaderManager().restartLoader(2, null, this);
		}

	}

	private OnExceptionListListener listListener;

	// Для взаимодействия с активити
	public interface OnExceptionListListener
	{

		public void onItemCheck(View v);

		public void onCountChanged(int count);

	}

	@Override
	public void onCheckChanged(View v)
	{
		// listListener is assigned only in onAttach, so this needs the fragment to be attached.
		this.listListener.onItemCheck(v);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Сообщение когда список исключений пуст
		setEmptyText(this.getString(R.string.hint_empty_exception_list));

		// The adapter is built only once. Later onActivityCreated calls keep the existing adapter and its items.
		if (getAdapter() == null) {
			RecordListAdapter adapter = new RecordListAdapter(this.exceptionsActivity, this.exceptionsActivity.exceptionManager);
			// Необходимо для кнопки выбора элементов в списке. Событие проваливается из списка сюда и далее в exceptionsActivity
			adapter.setListener(this);
			setListAdapter(adapter);
			// Скрываем список до окончания загрузки
			setListShown(false);
		}

		this.exceptionsActivity.registerForContextMenu(getListView());

		// Делаем возможным нажимать на пункты списка
		getListView().setOnItemClickListener(this.exceptionsActivity);

		// Не показываем список исключений пока не завершилось его заполнение
		if (this.exceptionsActivity.exceptionManager.getHelper().isLoading()) {
			setListShown(false);
		}

		// Запускаем загрузчик исключений
		getLoaderManager().initLoader(2, null, this);
	}

	/**
	 * Прикрепляемся к активити.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// This cast is outside the try, so an activity that is not an ExceptionsActivity fails
		// here with the plain ClassCastException.
		this.exceptionsActivity = (ExceptionsActivity) activity;
		this.appContext = this.exceptionsActivity.getApplicationContext();

		try {
			// The activity must also implement OnExceptionListListener, or attaching fails.
			this.listListener = (OnExceptionListListener) activity;
		}
		catch (ClassCastException e) {
			// Проверка реализации интерфейса
			throw new ClassCastException(activity.toString() + " должен быть реализован интерфейс OnItemSelectedListener");
		}
	}

}
