package com.fenritra.gamingreminder.data.repository;

import com.fenritra.gamingreminder.data.mapper.GameMapper;
import com.fenritra.gamingreminder.model.Game;

/**
 * Repository that gets an instance of a Single Game.
 * - GameRepository inherits from FirebaseDatabaseRepository
 *
 */
public class GameRepository extends FirebaseDatabaseRepository<Game> {

    /**
     * Uses the game ID constructor, so only addGameListener has a reference to query.
     */
    public GameRepository(long gameID) {
        super(new GameMapper(), gameID);
    }
}
