// Stand-in for the currency picker library, which no registry serves: a dialog listing the
// currencies of java.util.Currency by code; a tap hands the currency to the listener (no flag art).
package com.mynameismidori.currencypicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

public class CurrencyPicker extends DialogFragment {
    private CurrencyPickerListener listener;

    public static CurrencyPicker newInstance(String title) {
        CurrencyPicker picker = new CurrencyPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CurrencyPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
        currencies.sort(Comparator.comparing(Currency::getCurrencyCode));
        String[] items = new String[currencies.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = currencies.get(i).getCurrencyCode() + "  " + currencies.get(i).getDisplayName();
        }
        // The list has no search field in this stub, unlike the library's picker, which filters
        // currencies as the user types.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setItems(items, (dialog, which) -> listener.onSelectCurrency(currencies.get(which).getDisplayName(),
                        currencies.get(which).getCurrencyCode(), currencies.get(which).getSymbol(), 0))
                .create();
    }
}
