/*
 * Builds chat components from §-coloured text and sends them to a player as one line. runCommand
 * and text turn legacy strings into component arrays, and runCommand also attaches a click action
 * that runs a command plus an optional hover tooltip. send joins any number of these arrays, in
 * the order given, as extras of one empty text component and sends it through the Spigot chat API.
 */
package fr.rallefen.simplypvpsoup.util;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Création de messages cliquables (RUN_COMMAND).
 */
public final class ChatUtil {

    private ChatUtil() {
    }

    /** Texte cliquable qui exécute une commande, avec infobulle facultative. */
    public static BaseComponent[] runCommand(String text, String command, String hover) {
        BaseComponent[] parts = TextComponent.fromLegacyText(text);
        ClickEvent click = new ClickEvent(ClickEvent.Action.RUN_COMMAND, command);
        // A null hover leaves tooltips off; the same click and hover objects go on every part,
        // because fromLegacyText splits the text at colour changes and each piece must carry the
        // action.
        HoverEvent hov = hover == null ? null
                : new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(hover));
        for (BaseComponent part : parts) {
            part.setClickEvent(click);
            if (hov != null) {
                part.setHoverEvent(hov);
            }
        }
        return parts;
    }

    /** Texte simple avec codes couleur §. */
    public static BaseComponent[] text(String legacy) {
        return TextComponent.fromLegacyText(legacy);
    }

    /** Envoie une ligne composée de plusieurs morceaux (texte + composant cliquable). */
    public static void send(Player player, BaseComponent[]... parts) {
        // The empty root only holds the pieces as extras, so they appear as a single chat line.
        TextComponent line = new TextComponent("");
        for (BaseComponent[] part : parts) {
            for (BaseComponent piece : part) {
                line.addExtra(piece);
            }
        }
        player.spigot().sendMessage(line);
    }
}
