/*
 * Declares a single callback that receives two untyped lists.
 */
package com.JalroVik;

import java.util.List;

public interface ListsUpdateListener
{

    public abstract void onListsUpdated(List list, List list1);
}
