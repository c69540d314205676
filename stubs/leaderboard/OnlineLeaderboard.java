/*
 * Stand-in for the online leaderboard service, which can't be had here: it keeps in memory the
 * scores that each board receives, best first.
 */
package leaderboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OnlineLeaderboard {

    private static final Map<Integer, List<Integer>> boards = new HashMap<>();

    public static synchronized void submit(int board, int score) {
        List<Integer> scores = boards.computeIfAbsent(board, b -> new ArrayList<>());
        scores.add(score);
        scores.sort(Collections.reverseOrder());
    }

    public static synchronized List<Integer> scores(int board) {
        return new ArrayList<>(boards.getOrDefault(board, Collections.emptyList()));
    }
}
