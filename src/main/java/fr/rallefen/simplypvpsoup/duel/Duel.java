package fr.rallefen.simplypvpsoup.duel;

import java.util.UUID;

/**
 * Un duel 1v1 en cours entre deux joueurs dans une arène.
 */
public class Duel {

    /** COUNTDOWN until the fight begins, RUNNING during it, ENDED once end() has run. */
    public enum State {
        COUNTDOWN,
        RUNNING,
        ENDED
    }

    private final UUID player1;
    private final UUID player2;
    private final DuelArena arena;
    private State state = State.COUNTDOWN;

    public Duel(UUID player1, UUID player2, DuelArena arena) {
        this.player1 = player1;
        this.player2 = player2;
        this.arena = arena;
    }

    public UUID getPlayer1() { return player1; }
    public UUID getPlayer2() { return player2; }
    public DuelArena getArena() { return arena; }

    public State getState() { return state; }
    public void setState(State state) { this.state = state; }

    /** L'autre joueur du duel, ou null si {@code player} n'y participe pas. */
    public UUID getOpponent(UUID player) {
        if (player1.equals(player)) return player2;
        if (player2.equals(player)) return player1;
        return null;
    }
}
