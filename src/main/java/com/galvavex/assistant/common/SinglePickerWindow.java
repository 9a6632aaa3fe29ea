/*
 * Wraps the shared single-column picker popup so callers can pass FieldItem lists and get a typed
 * callback. The nested Builder fills a SinglePickerPopup.Builder, and build() hands that builder
 * to the superclass constructor.
 */
package com.galvavex.assistant.common;

import android.app.Activity;
import android.content.Context;

import com.galvavex.assistant.data.FieldItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SinglePickerPopup over the meanings of a field's options; reports the picked meaning and its
 * index in the given list.
 */
public class SinglePickerWindow extends SinglePickerPopup {

    public SinglePickerWindow(SinglePickerPopup.Builder builder) {
        super(builder);
    }

    public void showWithAnimation(Activity activity) {
        show(activity);
    }

    public interface OnSingleItemSelectListener {
        void onItemSelected(String item, int position);
    }

    public static class Builder {
        private SinglePickerPopup.Builder builder;

        public Builder(Context context, final OnSingleItemSelectListener listener) {
            // The adapter passes every selection on unchanged. A null listener is allowed, and
            // then selections go nowhere.
            builder = new SinglePickerPopup.Builder(context, new OnSingleSelectListener() {
                @Override
                public void onSelect(String item, int position) {
                    if (listener != null) {
                        listener.onItemSelected(item, position);
                    }
                }
            });
        }

        public Builder setTitleText(String title) {
            builder.setTitle(title);
            return this;
        }

        /**
         * Only each item's meaning is shown, one entry per item in order, so the reported position
         * indexes the passed list. With items [a, b], picking b's meaning reports position 1, and
         * items.get(1) gives its value. A null list yields an empty wheel.
         */
        public Builder setItems(List<FieldItem> items) {
            ArrayList<String> means = new ArrayList<>();
            if (items != null) {
                for (FieldItem item : items) {
                    means.add(item.getMean());
                }
            }
            builder.setItems(means);
            return this;
        }

        public SinglePickerWindow build() {
            return new SinglePickerWindow(builder);
        }
    }
}
