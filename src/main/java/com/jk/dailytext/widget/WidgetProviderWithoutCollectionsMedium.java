/*
 * Reuses WidgetProviderWithoutCollections unchanged; its own component keeps its ids and alarm
 * separate.
 */
package com.jk.dailytext.widget;

public class WidgetProviderWithoutCollectionsMedium extends WidgetProviderWithoutCollections {
}
