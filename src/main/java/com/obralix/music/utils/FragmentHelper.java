/*
 * Both public methods open a transaction, add or replace the fragment under its tag, and then
 * share commit. commit optionally pushes the transaction onto the back stack under the same tag.
 */
package com.obralix.music.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts a fragment into a container of the given fragment manager, optionally on the back stack
 * under its tag.
 */
public class FragmentHelper {

    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag,
            FragmentManager fragmentManager, @IdRes int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds on top of whatever the container already holds; replaceFragment below removes those
        // fragments first.
        transaction.add(containerId, fragment, tag);
        commit(transaction, addToBackStack, tag);
    }

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag,
            FragmentManager fragmentManager, @IdRes int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        commit(transaction, addToBackStack, tag);
    }

    private static void commit(FragmentTransaction transaction, boolean addToBackStack, String tag) {
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Commits even after the activity's state has been saved instead of throwing, but such a
        // change may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }
}
