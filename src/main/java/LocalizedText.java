/*
 * Holds the game's user-visible text in English and Russian, and exposes the active set through
 * public static fields that setLanguage repoints. English is active until setLanguage is called.
 * It also loads images, including a palette-swap path: loadPatchedImage reads a PNG template into
 * a cached buffer and reads a byte range from a second resource. embedPatchData then writes those
 * bytes over the data of the chunk found after IHDR and recomputes that chunk's CRC with the
 * table-driven crc32, and the buffer is decoded into an Image. Resources are read through
 * GameMidlet.midlet's class, and read or patch failures are printed, not thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class LocalizedText {
	/**
	 * Not language-dependent: setLanguage never reassigns it.
	 */
	public static final String[] credits = {
		"(c) Publisher: Sample Media", "    www.publisher.example", "", "(c) Developer:", "                  Studio TM", "   www.developer.example"
	};

	/**
	 * Each Ru table has an En twin of the same length and the same meaning at each index: 14 help
	 * lines, 19 menu items, 23 match messages, 8 main menu items. Callers index whichever table is
	 * active, and setLanguage swaps whole arrays, so an entry added to only one language makes
	 * that index invalid in the other.
	 */
	private static final String[] controlsHelpRu = {
			"Управление в игре:",
			"  1 - Вверх-Влево",
			"  2 - Вверх",
			"  3 - Вверх-Вправо",
			"  4 - Влево",
			"  5 - Удар",
			"  6 - Вправо",
			"  7 - Вниз-Влево",
			"  8 - Вниз",
			"  9 - Вниз-Вправо",
			"",
			"Везде:",
			"  * - Звук",
			"  # - Смена языка"
	};
	private static final String[] controlsHelpEn = {
			"Game controls:",
			"  1 - Up-Left",
			"  2 - Up",
			"  3 - Up-Right",
			"  4 - Left",
			"  5 - Kick",
			"  6 - Right",
			"  7 - Down-Left",
			"  8 - Down",
			"  9 - Down-Right",
			"",
			"Everywhere:",
			"  * - Sound",
			"  # - Change Language"
	};

	/**
	 * Duplicates are deliberate positions, not redundancy: index 0 and 10 are both the menu title
	 * and 6 and 8 are both back, so removing one shifts every later index.
	 */
	private static final String[] menuItemsRu = {
		"Меню", "Профиль", "Настройки", "Статистика", "Помощь", "О программе", "назад", "ок", "назад", "больше", "Меню", "Пауза", "удар", "CPU", "Игрок", "Пас", "управл.", "описание", "отмена",
	};
	private static final String[] menuItemsEn = {
		"Menu", "Profile", "Settings", "Statistic", "Help", "About", "back", "ok", "back", "more", "Menu", "Pause", "kick", "CPU", "Player", "Pass", "controls", "deskr.", "cancel",
	};
	
	private static final String[] matchMessagesRu = { "1/8 финала", "1/4 финала", "1/2 финала", "ФИНАЛ", "Смена ворот","Вы проиграли", "Победа Ваша!", "Вы выиграли Финал!", "Ничья", "ГОЛ!", "Пауза","Вы уверены?",
		"Удар от ворот", "Угловой удар", "Вбрасывание мяча", "Ввод мяча", "Второй тайм", "Пенальти", "Свободный удар", "Штрафной удар", "Матч", "Вы выиграли матч!", "Золотой мяч!" };
	private static final String[] matchMessagesEn = { "1/8 of FINAL", "1/4 of FINAL", "1/2 of FINAL", "FINAL", "Gates change",
		"You lose the game!", "You win the game!", "You win FINAL", "Tie up", "GOAL!", "PAUSE", "Are you sure?", "The Goal Kick",
		"The Corner Kick", "Throw-in", "Kick off", "Half Time", "Penalty", "Free Kick", "Penalty Kick", "Match", "You win the match", "Golden Ball!" };
	
	private static final String[] mainMenuItemsRu = { "Продолжить", "Начать игру", "Быстрая игра",
			"Профиль", "Настройки", "Помощь", "О программе", "Выход" };
	private static final String[] mainMenuItemsEn = { "Continue", "New game", "Fast Start",
		"Profile", "Settings", "Help", "About", "Exit" };

	private static final String[] settingsLabelsRu = { "Сложность", "Звук", "Язык" };
	/**
	 * The language row lists English first and Russian second in both languages, so the selected
	 * index equals the code setLanguage expects (0 English, 1 Russian).
	 */
	private static final String[][] settingsValuesRu = { { "просто", "средне", "сложно" }, { "вкл", "выкл" }, { "English", "Русский" } };
	private static final String[] settingsLabelsEn = { "Difficulty", "Sound", "Language" };
	private static final String[][] settingsValuesEn = { { "easy", "medium", "hard" }, { "on", "off" }, { "English", "Русский" } };

	private static final String[] matchLabelsRu = { "Команда игрока", "Команда CPU", "Тип игры", "Время матча" };
	/**
	 * The first two options are null in both languages.
	 */
	private static final String[][] matchOptionsRu = { null, null, { "Матч", "Чемпионат" }, { "1 мин.", "2 мин.", "3 мин.", "5 мин." } };
	private static final String[] matchLabelsEn = { "Your team", "CPU team", "Game type", "Match Time" };
	/**
	 * The English table copies those two nulls from the Russian one, so matchOptionsRu must stay
	 * declared above this line; static fields initialize in source order, and otherwise the
	 * Russian table would still be null here and class initialization would throw.
	 */
	private static final String[][] matchOptionsEn = { matchOptionsRu[0], matchOptionsRu[1], { "Match", "Championship" }, { "1 min.", "2 min.", "3 min.", "5 min." } };

	private static final String[] teamLabelsRu = { "Страна", "Тактика", "Формирование" };
	private static final String[] teamLabelsEn = { "Country", "Tactics", "Formation" };
	/**
	 * 16 countries in the same order in both languages, so a stored country index names the same
	 * team after a language change.
	 */
	private static final String[][] teamOptionsRu = { { "Греция", "Парагвай", "Аргентина", "КостаРика", "Корея", "Япония", "Сербия", "Морокко", "Мали", "Гана", "Тунис", "Ирак", "Мексика", "Италия",
		"Австрал.", "Португал." }, { "Атака", "Стандартная", "Защита" }, { "4-4-2", "4-5-1", "5-3-2", "5-4-1", "3-4-3" } };
	private static final String[][] teamOptionsEn = { { "Greece", "Paraguay", "Argentina", "Costa Rica", "Korea", "Japan", "Serbia", "Morocco", "Mali", "Ghana", "Tunisia", "Iraq", "Mexico",
		"Italy", "Australia", "Portugal" }, { "Attack", "Standard", "Defense" }, { "4-4-2", "4-5-1", "5-3-2", "5-4-1", "3-4-3" } };

	/**
	 * Starts as the same English text that setLanguage assigns for language 0; both copies must be
	 * edited together.
	 */
	public static String helpText = 
			"  In the main menu choose \"Continue\" to resume the game.\n"
			+ "  To start a new game choose the respective menu item. All the options you "
			+ "have chosen will be taken into account in a new game.\n"
			+ "  \"Fast Start\" item enables you to play a match for a random country with "
			+ "a random opponent right away.\n"
			+ "  In \"Profile\" item you can choose the main game settings, such as your "
			+ "team and your opponent's team, as well as change the game type and the "
			+ "match length. These settings will be adjusted only after the start of the "
			+ "new game, except for tactics and formation that will come into effect at "
			+ "the beginning of the nearest match.\n"
			+ "  In \"Settings\" you can change the general application settings, such as "
			+ "the interface language, complexity of the game and the sound. Changes in "
			+ "this submenu come into effect immediately.";

	/**
	 * Defaults match language = 0. Code that keeps a reference to one of these arrays keeps the
	 * old language after setLanguage; only re-reading the field picks up the new table.
	 */
	public static String[] controlsHelp = controlsHelpEn;
	public static String[] menuItems = menuItemsEn;
	public static String[] matchMessages = matchMessagesEn;
	public static String[] mainMenuItems = mainMenuItemsEn;
	public static String[] settingsLabels = settingsLabelsEn;
	public static String[][] settingsValues = settingsValuesEn;
	public static String[] matchLabels = matchLabelsEn;
	public static String[][] matchOptions = matchOptionsEn;
	public static String[] teamLabels = teamLabelsEn;
	public static String[][] teamOptions = teamOptionsEn;

	/** 0: Английский; 1: Русский */
	public static int language = 0;

	/**
	 * Switches every localized field at once by repointing it to the matching table, so no array
	 * contents are copied or modified.
	 */
	public static void setLanguage(int lang) {
		language = lang;
		// Persists the choice through GameStorage under key 2 before the tables change.
		GameStorage.setByte(2, lang);
		System.out.println("ChangeLang " + lang);

		// Only 0 and 1 select tables. Any other value is still stored in language and in
		// GameStorage, but every text field keeps its previous language.
		if (lang == 0) {
			helpText = "  In the main menu choose \"Continue\" to resume the game.\n"
					+ "  To start a new game choose the respective menu item. All the options you "
					+ "have chosen will be taken into account in a new game.\n"
					+ "  \"Fast Start\" item enables you to play a match for a random country with "
					+ "a random opponent right away.\n"
					+ "  In \"Profile\" item you can choose the main game settings, such as your "
					+ "team and your opponent's team, as well as change the game type and the "
					+ "match length. These settings will be adjusted only after the start of the "
					+ "new game, except for tactics and formation that will come into effect at "
					+ "the beginning of the nearest match.\n"
					+ "  In \"Settings\" you can change the general application settings, such as "
					+ "the interface language, complexity of the game and the sound. Changes in "
					+ "this submenu come into effect immediately.";
			controlsHelp = controlsHelpEn;
			menuItems = menuItemsEn;
			matchMessages = matchMessagesEn;
			mainMenuItems = mainMenuItemsEn;
			settingsLabels = settingsLabelsEn;
			settingsValues = settingsValuesEn;
			matchLabels = matchLabelsEn;
			matchOptions = matchOptionsEn;
			teamLabels = teamLabelsEn;
			teamOptions = teamOptionsEn;
		} else if (lang == 1) {
			helpText = "  В главном меню выберите \"Продолжить\", чтобы возобновить игру.\n"
					+ "  Для начала новой игры выберите соответствующий пункт меню. Все настройки "
					+ "игры, сделанные Вами будут учтены в новой игре.\n"
					+ "  Пункт \"Быстрая игра\" позволит Вам сразу же сыграть матч за случайную "
					+ "страну со случайным противником.\n"
					+ "  В пункте \"Профиль\" Вы сможете сделать основные игровые настройки, такие "
					+ "как выбор Вашей команды и команды противника, а также изменить тип игры "
					+ "и длительность матча. Эти настройки будут применены только после начала "
					+ "новой игры, за исключением тактики и формирования, которые вступят в "
					+ "силу в начале ближайшего матча.\n"
					+ "  В \"Настройках\" можно изменить общие настройки приложения, такие как "
					+ "язык интерфейса, сложность игры и звук. Изменения в этом подменю "
					+ "вступают в силу немедленно.";
			controlsHelp = controlsHelpRu;
			menuItems = menuItemsRu;
			matchMessages = matchMessagesRu;
			mainMenuItems = mainMenuItemsRu;
			settingsLabels = settingsLabelsRu;
			settingsValues = settingsValuesRu;
			matchLabels = matchLabelsRu;
			matchOptions = matchOptionsRu;
			teamLabels = teamLabelsRu;
			teamOptions = teamOptionsRu;
		}
	}

	/** Loads an image resource; returns null if it cannot be created. */
	public static Image loadImage(String resName) {
		Image image = null;
		// Collects garbage first so memory freed by earlier images is available for decoding.
		System.gc();
		try {
			image = Image.createImage(resName);
		} catch (Exception e) {
			System.out.println("Error " + resName);
			e.printStackTrace();
		}
		return image;
	}

	private static byte[] imageBuffer;

	/** Builds an image from a PNG template resource whose palette data is replaced with bytes read from another resource. */
	public static Image loadPatchedImage(String resBase, int baseSize, String resPalette, int paletteOffset, int paletteSize) {
		System.gc();
		
		// The template is reread only when baseSize changes. A later call with the same size
		// reuses the cached bytes, already patched by the previous call, instead of reading
		// resBase again.
		if (imageBuffer == null || imageBuffer.length != baseSize)
			imageBuffer = readResource(resBase, baseSize);

		// Reads paletteSize bytes starting paletteOffset bytes into resPalette.
		byte[] paletteBuf = readResourceRange(resPalette, paletteOffset, paletteSize);
		
		System.gc();
		// Patches the cached buffer in place, and the returned Image is decoded from that patched
		// buffer.
		embedPatchData(imageBuffer, paletteBuf);

		return Image.createImage(imageBuffer, 0, imageBuffer.length);
	}

	/** Loads resource with PNG format into byte array */
	private static byte[] readResource(String resource, int size) {
		// The array is allocated at the requested size up front. If the stream is missing or
		// shorter, the failure is printed and the array is returned with its unread bytes left
		// zero.
		byte[] data = new byte[size];
		try {
			DataInputStream is = new DataInputStream(GameMidlet.midlet.getClass().getResourceAsStream(resource));
			is.readFully(data);
			is.close();
		} catch (Exception e) {
			System.out.println(resource);
			e.printStackTrace();
		}

		return data;
	}

	/** Loads resource with any format into byte array */
	private static byte[] readResourceRange(String resource, int offset, int size) {
		byte[] data = new byte[size];
		try {
			DataInputStream is = new DataInputStream(GameMidlet.midlet.getClass().getResourceAsStream(resource));
			// Moves to the start of the requested range before filling the buffer; errors are
			// handled as in readResource.
			is.skipBytes(offset);
			is.readFully(data);
			is.close();
		} catch (Exception e) {
			System.out.println(resource);
			e.printStackTrace();
		}

		return data;
	}

	/** Creates PNG-file body based on template and patch data. The method overwrites the data of the chunk
	 * that follows the IHDR header (the palette) with patch data and updates that chunk's CRC. */
	private static void embedPatchData(byte[] buffer, byte[] patch) {
		ByteArrayInputStream bain = new ByteArrayInputStream(buffer);
		DataInputStream din = new DataInputStream(bain);

		try {

			// Steps over the 8-byte PNG signature so the next int is the IHDR length.
			din.skip(8);

			// Чтение IHDR чанка
			int chLen = din.readInt(); // PNG Big Endian порядок байтов
			// Пропуск чанка и чтение длины и типа следующего чанка
			do {
				// Each pass skips type (4), data (chLen) and CRC (4), reads the next chunk's
				// length, and then reads its type. Chunks whose type equals the constant are
				// skipped. For example, with a 13-byte IHDR the stream goes 8→12 after the length,
				// 33 after the skip, 37 after the next length, and 41 after the type. If that type
				// differs from the constant, data starts at 41 with length chLen.
				din.skip(chLen + 8);
				chLen = din.readInt(); // PNG Big Endian порядок байтов
			} while (din.readInt() == 1163152464);

			// Data start of the chosen chunk, 41 in the example above.
			int imgPatchOffset = skipToMarkOffset(bain);
			// Copy whole 3-byte entries only, limited by both the chunk and the patch
			int imgPatchLen = Math.min(chLen / 3, patch.length / 3);
			// With chLen 48 (16 entries) and a 30-byte patch, min(16, 10) = 10, so 30 bytes are
			// copied and the rest of the chunk keeps template bytes.
			System.arraycopy(patch, 0, buffer, imgPatchOffset, imgPatchLen * 3);

			// arraycopy does not move the stream, so this is the same offset as imgPatchOffset.
			int chOffset = skipToMarkOffset(bain);

			// Исправление значения CRC32 для изменённого чанка согласно его содержимому
			int crcValue = crc32(buffer, chOffset - 4, chLen + 4);
			chOffset += chLen;
			// The CRC follows the data and is stored big-endian, at 89..92 in the example.
			buffer[chOffset++] = (byte) ((crcValue >>> 24) & 0xFF);
			buffer[chOffset++] = (byte) ((crcValue >>> 16) & 0xFF);
			buffer[chOffset++] = (byte) ((crcValue >>> 8) & 0xFF);
			buffer[chOffset++] = (byte) ((crcValue >>> 0) & 0xFF);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Returns the current read position of the stream (bytes passed since its start), leaving the position unchanged */
	private static int skipToMarkOffset(InputStream is) {
		try {
			// ByteArrayInputStream.reset returns to the mark, which is the start here because mark
			// is never called. The rise in available() is therefore the current position, and
			// skipping it forward restores the stream.
			int availableBefore = is.available();
			is.reset();
			int skipped = is.available() - availableBefore;
			is.skip(skipped);
			return skipped;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** Implementation of cyclic redundancy check */
	private static final int ArraySize = 256;
	private static final int[] crcTable = new int[ArraySize];

	/**
	 * One table step of the reflected CRC. Masking with 0xff keeps only the low byte, so a
	 * sign-extended negative byte value indexes correctly.
	 */
	public static final int crcUpdate(int crc, int val) {
		return crcTable[(crc ^ val) & 0xff] ^ (crc >>> 8);
	}

	static {
		// Builds each entry by shifting i right eight times, XORing the reflected polynomial
		// 0xedb88320 whenever the low bit was set. For example, i = 128 reaches 1 after seven even
		// shifts, so crcTable[128] = 0xedb88320.
		int i, j, c = 0;
		for (i = 0; i < ArraySize; i++) {
			c = i;
			for (j = 0; j < 8; j++) {
				if ((c & 1) != 0) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			crcTable[i] = c;
		}
	}

	public static final int crc32(byte[] data, int offset, int length) {
		// Starts from all ones and inverts at the end, so a zero-length range returns 0.
		int c = 0xffffffff;
		try {
			for (int i = offset; i < offset + length; i++) {
				c = crcUpdate(c, data[i]);
			}
			c = ~c;
		} catch (Exception e) {
			// If the range runs past the array, the error is printed and the partial value is
			// returned without the final inversion.
			e.printStackTrace();
		}
		return c;
	}
}
