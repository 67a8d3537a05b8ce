/*
 * Ranks resolve entries by recent use. Each update resets every entry's weight, adds weight from
 * the history list, then sorts the entries by their own ordering.
 */
package com.JalroVik;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolverRanker implements ListsUpdateListener {

    final IntentTargetHistory context;
    private final Map<String, ResolveEntry> scores;

    private ResolverRanker(IntentTargetHistory ResolverList) {
        context = ResolverList;
        scores = new HashMap<>();
    }

    @Override
    public final void onListsUpdated(List<ResolveEntry> allElements, List<ComponentTimeWeight> sortedElements) {
        // Entries are keyed by package name, so when two entries share a package, only the last
        // one put receives history weight.
        Map<String, ResolveEntry> scoreCard = scores;
        scoreCard.clear();
        int s_Size = allElements.size();
        for (int cur = 0; cur < s_Size; ++cur) {
            ResolveEntry entry = allElements.get(cur);
            entry.weight = 0.0F;
            scoreCard.put(entry.resolveInfo.activityInfo.packageName, entry);
        }
        // Each further history entry counts a little less than the one after it
        float matchFactor = 1.0F;
        // Example: history weights 2 then 4, walked from the end: the entry for 4 adds 4 × 1.0 =
        // 4, the one for 2 adds 2 × 0.95 = 1.9. The factor shrinks only on a match.
        for (int cur = sortedElements.size() - 1; cur >= 0; --cur) {
            ComponentTimeWeight entry = sortedElements.get(cur);
            ResolveEntry currentEntry = scoreCard.get(entry.component.getPackageName());
            if (currentEntry != null) {
                currentEntry.weight += entry.weight * matchFactor;
                matchFactor *= 0.95F;
            }
        }
        Collections.sort(allElements);
    }

    ResolverRanker(IntentTargetHistory ResolverList, byte secret) {
        this(ResolverList);
    }
}
