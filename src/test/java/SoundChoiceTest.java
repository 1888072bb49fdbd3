/*
 * Checks that the left soft key at the sound choice turns music on, and that the story then plays
 * the track in songPaths[3]. It also checks how the music thread handles play requests. A request
 * the game thread has already handled must keep playing. A request made while the game thread
 * holds the player's monitor must not be acted on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;

public class SoundChoiceTest
{
    @Test
    public void leftSoftKeyTurnsMusicOnAndTheStoryPlaysItsTrack() throws Exception
    {
        Phone.boot();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound choice", () -> LangText.soundMenuText != null);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(GameApp.musicEnabled);
        Phone.waitFor("the story music", () -> GameApp.musicPlayer.isPlaying());

        Player player = GameApp.musicPlayer.players[0];
        Sequence playing = (Sequence) Phone.get(player, "sequence");
        // The playing Sequence and one freshly read from the same path are different objects, so
        // they are compared by their first note.
        Sequence named = MidiSystem.getSequence(getClass().getResourceAsStream(GameApp.songPaths[3]));
        assertEquals(firstNote(named), firstNote(playing));

        // the music thread comes to a request that the game thread has already handled
        GameApp.musicPlayer.playRequested();
        assertTrue(GameApp.musicPlayer.isPlaying());

        // while the game thread holds the player, the music thread leaves its request alone
        synchronized (GameApp.musicPlayer)
        {
            GameApp.musicPlayer.requestPlay(0, 1, 1);
            Phone.sleep(200);
            assertEquals(0, GameApp.musicPlayer.currentIndex);
        }
    }

    private static int firstNote(Sequence sequence)
    {
        // The second event of track 0; byte 1 of a MIDI note message is its key number.
        MidiEvent event = sequence.getTracks()[0].get(1);
        return event.getMessage().getMessage()[1];
    }
}
