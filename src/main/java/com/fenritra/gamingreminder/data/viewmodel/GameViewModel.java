/*
 * Exposes one game as LiveData. The first getGame call creates the holder and starts a single
 * GameRepository fetch. That fetch's callback later sets the loaded game, or null on error.
 */
package com.fenritra.gamingreminder.data.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;
import com.fenritra.gamingreminder.data.repository.GameRepository;
import com.fenritra.gamingreminder.model.Game;

public class GameViewModel extends ViewModel {

    // Live observable game
    private MutableLiveData<Game> game;
    // Log tag
    private static final String TAG = "GameViewModel";
    // Game repository instance
    private GameRepository gameRepository;

    /**
     * The gameID only matters on the first call. Later calls return the same LiveData without a
     * new fetch, even for a different ID.
     */
    public MutableLiveData<Game> getGame(long gameID) {
        // Load the game only once
        if (this.game == null) {
            this.game = new MutableLiveData<>();
            this.loadGame(gameID);
        }

        return this.game;
    }

    private void loadGame(long gameID) {
        this.gameRepository = new GameRepository(gameID);
        this.gameRepository.addGameListener(new FirebaseDatabaseRepository.FirebaseDatabaseSingleRepositoryCallback<Game>() {
            @Override
            public void onSuccess(Game game) {
                GameViewModel.this.game.setValue(game);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, e.getMessage());
                // Null is how a failed load reaches observers, so they must handle a null game.
                GameViewModel.this.game.setValue(null);
            }
        });
    }
}
