/*
 * Hands the widget list a NewsWidgetRemoteViewsFactory built from the app context and the adapter
 * intent, which carries the widget id.
 */
package com.oblabex.cryptocyrrency.widgets.news;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.NewsWidgetRemoteViewsFactory;

public class NewsWidgetService
        extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NewsWidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
