package com.BraleMex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.t;

import com.CRFree.R;
import com.BraleMex.contract.RecordItem;
import com.BraleMex.logic.RecordListAdapter;
import com.BraleMex.logic.RecordManager;

import java.util.ArrayList;

import d.m.a.a.a_2;
import d.m.b.c_2;

/**
 * Loader id 2 is used throughout this class: n() builds a loader only for it, and l() only acts on
 * results from it.
 */
public class ListExceptionsFragment extends t implements RecordListAdapter.OnItemCheckListener, a_2<ArrayList<RecordItem>>
{

	// Контекст приложения
	private Context appContext;

	// Активити, к которой прикреплён этот фрагмент
	private ExceptionsActivity exceptionsActivity;

	public RecordListAdapter getAdapter()
	{
		// The cast assumes the adapter is the RecordListAdapter installed in e0, which first
		// checks this for null.
		return (RecordListAdapter) super.D1();
	}

	@Override
	public c_2<ArrayList<RecordItem>> n(int iD, Bundle args)
	{

		switch (iD) {
			case 2:
				return new ExceptionsLoader(appContext, this.exceptionsActivity.exceptionManager, this);
			default:
				// Any id other than 2 gets no loader.
				return null;
		}

	}

	@Override
	public void E(c_2<ArrayList<RecordItem>> loader)
	{

	}

	@Override
	public void l(c_2<ArrayList<RecordItem>> loader, ArrayList<RecordItem> FullRecords)
	{
		if (loader.j() == 2) {
			getAdapter().replaceItems(FullRecords);
			I1(true);
			// listListener is set only in g0, so results must not arrive before the fragment is
			// attached.
			this.listListener.onCountChanged(getAdapter().getCount());
		}
	}

	/**
	 * Класс загрузчика показа исключений из репозитория
	 *
	 */
	public static class ExceptionsLoader extends d.m.b.a<ArrayList<RecordItem>>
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
		public ArrayList<RecordItem> G()
		{

			// Заполняем репозиторий, если он пуст
			if (exceptionManager.getHelper().getItems().size() < 1)
				exceptionManager.getHelper().loadItems();

			// Items are loaded only when the helper list is empty. A non-empty list is returned as
			// it is, with no reload.
			return exceptionManager.getHelper().getItems();
		}

		@Override
		public void H(ArrayList<RecordItem> FullRecords)
		{
			super.H(FullRecords);
		}

		@Override
		protected void r()
		{
			super.r();
			// Re-arms the flag so that the next s() call starts a load again.
			loadPending = Boolean.TRUE;
		}

		@Override
		protected void s()
		{
			// s() does its work once after construction and once after each r(). Calls in between
			// do nothing.
			if (loadPending) {
				loadPending = Boolean.FALSE;
				// The checks and the empty catch keep a failure in this cleanup from stopping h()
				// below.
				if (fragment.c0() && fragment.E1() != null) {
					try {
						// Скрываем список и очищаем адаптер перед новой загрузкой
						fragment.I1(false);
						fragment.getAdapter().clear();
					} catch (Exception ex) {
					}
				}
				h();
			}
		}

		@Override
		protected void t()
		{
			b();
		}

	}

	/**
	 * Загружает в список репозиторий исключений
	 */
	public void loadExceptions()
	{
		// Если загрузчика ещё нет
		if (B().c(2) == null) {
			// Создаем новый загрузчик
			B().d(2, null, this);
		}
		else {
			// Иначе перезапускаем существующий загрузчик
			B().f(2, null, this);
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
		// listListener is assigned only in g0, so this needs the fragment to be attached.
		this.listListener.onItemCheck(v);

	}

	@Override
	public void e0(Bundle savedInstanceState)
	{
		super.e0(savedInstanceState);

		// Сообщение когда список исключений пуст
		G1(this.O(R.string.hint_empty_exception_list));

		// The adapter is built only once. Later e0 calls keep the existing adapter and its items.
		if (getAdapter() == null) {
			RecordListAdapter adapter = new RecordListAdapter(this.exceptionsActivity, this.exceptionsActivity.exceptionManager);
			// Необходимо для кнопки выбора элементов в списке. Событие проваливается из списка сюда и далее в exceptionsActivity
			adapter.setListener(this);
			H1(adapter);
			// Скрываем список до окончания загрузки
			I1(false);
		}

		this.exceptionsActivity.registerForContextMenu(E1());

		// Делаем возможным нажимать на пункты списка
		E1().setOnItemClickListener(this.exceptionsActivity);

		// Не показываем список исключений пока не завершилось его заполнение
		if (this.exceptionsActivity.exceptionManager.getHelper().isLoading()) {
			I1(false);
		}

		// Запускаем загрузчик исключений
		B().d(2, null, this);
	}

	/**
	 * Прикрепляемся к активити.
	 */
	@Override
	public void g0(Activity activity)
	{
		super.g0(activity);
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
