/*
 * Supplies each bound list widget with a WidgetViewProvider built on the application context and
 * the binding intent.
 */
package com.jk.dailytext.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

@TargetApi(11)
public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetViewProvider(this.getApplicationContext(), intent);
	}
}
