/*
 * Decodes server messages for a game client and applies them to static screen and game state held
 * in other classes. apply takes each Message, stores its sub type in lastMessageType, switches on
 * its type, and either handles the payload inline or hands it to a private read helper. Every
 * helper pulls fields through Dispatcher or the raw stream in the exact order the server wrote
 * them, so a missed or extra read shifts every later field. The sub type picks the table game: 33
 * and 39 drive CardGame, 37 drives Board and 333 drives ThreeCardGame, and several helpers read
 * different layouts depending on it. Any exception raised while decoding is caught in apply,
 * printed and dropped, and the next message is handled normally.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A single shared command object whose apply override routes incoming messages. Apart from the
 * static lastMessageType, pendingName and the Network reference, the state it changes lives in
 * static fields of the screen and game classes it calls.
 */
public final class ClientHandler extends Command
{

	/**
	 * Creates the handler on the first call and returns that same object on every later call.
	 */
	public static ClientHandler getInstance()
	{
		// The null test makes creation lazy, so no handler exists until something first asks for
		// one.
		if (instance == null)
			instance = new ClientHandler();

		return instance;
	}

	/**
	 * Opening is delegated to Network's static open; this object keeps no connection state of its
	 * own.
	 */
	public final void start()
	{
		Network.open();
	}

	/**
	 * Closing is delegated to Network's static close, mirroring start.
	 */
	public final void stop()
	{
		Network.close();
	}

	/**
	 * Replaces the static Network reference shared by every user of this class; a later call
	 * overwrites an earlier one.
	 */
	public static void setHandler(Network handler)
	{
		ClientHandler.handler = handler;
	}

	/**
	 * Routes one decoded message. The type chooses the branch, while the sub type is saved first
	 * because the table helpers (join, ready, leave, round result, table state) read
	 * lastMessageType to know which field layout follows. Branches that break or return both end
	 * at the shared return, so the only difference between them is whether code after the switch
	 * runs, and none does.
	 */
	protected final void apply(Message e)
	{
		int cmdType = e.getType();
		// Saved before the try block so it holds the current message's sub type even if decoding
		// throws later.
		lastMessageType = e.getSubType();
		try
		{
			switch (cmdType)
			{
				case -2000:
				{
					// The result byte chooses the outcome: 0 and 1 show a fixed message each; 2 is
					// followed by an int amount and a sender string that are concatenated into the
					// shown text. Any other byte reads nothing more.
					switch (Dispatcher.readByte(e))
					{
						case 0:
							GameScreen2.instance.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 th\u1ef1c hi\u1ec7n", false);
							break;
						case 1:
							GameScreen2.instance.showMessage("Chuy\u1ec3n ti\u1ec1n th\u00e0nh c\u00f4ng", false);
							break;
						case 2:
						{
							int amount = Dispatcher.readInt(e);
							String sender = Dispatcher.readString(e);
							GameScreen2.instance.showMessage("B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c" + amount + "t\u1eeb" + sender, false);
							return;
						}
						default:
							return;
					}
					break;
				}
				case -493:
					readFriendInfo(e);
					break;
				case -492:
					readFriendRequest(e);
					return;
				case -491:
					readGiftStatus(e);
					return;
				case -489:
					readPetToggle(e);
					return;
				case -487:
					GameScreen2.giftOpened = true;
					return;
				case -486:
					readRewardResult(e);
					return;
				case -481:
				{
					// The countdown length comes from the message while its start is the local
					// clock at arrival, so network delay is not subtracted.
					long countdownMs = Dispatcher.readLong(e);
					GameScreen2.startTimeMs = System.currentTimeMillis();
					GameScreen2.countdownMs = countdownMs;
					// Cleared for the new countdown so the time-up state from a previous one does
					// not carry over.
					GameScreen2.timeUpSent = false;
					return;
				}
				case -461:
					LuckyCycleScreen.getInstance().setCountdown(Dispatcher.readLong(e));
					return;
				case -460:
				{
					// The lucky wheel: the cost of a spin, then the six prize amounts.
					int bet = Dispatcher.readInt(e);
					// The loop reads exactly six ints after the bet; the array size, not a count
					// in the message, fixes how many prize amounts are taken.
					int[] amounts = new int[6];
					for (int i = 0; i < amounts.length; i++)
					{
						amounts[i] = Dispatcher.readInt(e);
					}
					LuckyWheel.showWheel(bet, amounts);
					return;
				}
				case -459:
					readHistory(e);
					return;
				case -458:
					readScores(e);
					return;
				case -453:
				{
					// A false flag carries a hint string, shown with text id 218, and moves the
					// screen to state 2; a true flag carries nothing further. The response time is
					// updated in both cases.
					if (!Dispatcher.readBoolean(e))
					{
						String hint = Dispatcher.readString(e);
						LuckyCycleScreen.getInstance().showMessageWithText(218, hint, false);
						// The getInstance result is discarded here; the call that follows is
						// static.
						LuckyCycleScreen.getInstance();
						LuckyCycleScreen.setNextState(2);
					}
					// The field is overwritten with now minus its previous value, and that
					// difference is passed on. If it held 10000 and the clock reads 10350, it
					// becomes 350 and onResponseTime receives 350.
					LuckyCycleScreen.requestTime = System.currentTimeMillis() - LuckyCycleScreen.requestTime;
					LuckyCycleScreen.getInstance();
					LuckyCycleScreen.onResponseTime(LuckyCycleScreen.requestTime);
					return;
				}
				case -451:
				{
					String hint = Dispatcher.readString(e);
					LuckyCycleScreen.getInstance().showNotice(hint);
					return;
				}
				case -449:
				{
					// The value arrives as an int and is widened to long for startCountdown.
					long value = Dispatcher.readInt(e);
					LuckyCycleScreen.getInstance().startCountdown(value);
					return;
				}
				case -448:
				{
					// On success an int action follows; on failure a player name and a ready flag
					// follow instead. The response time is updated after either path.
					boolean success = Dispatcher.readBoolean(e);
					if (success)
					{
						int action;
						// Action 1 starts a countdown from pendingWinnings. Action 2 reads a
						// player name, shows a fixed message naming that player, and resets the
						// win bet choice. Other actions read nothing more.
						if ((action = Dispatcher.readInt(e)) == 1)
						{
							LuckyCycleScreen.getInstance().startCountdown(LuckyCycleScreen.pendingWinnings);
						}

						if (action == 2)
						{
							String playerName = Dispatcher.readString(e);
							String message = "Ng\u01b0\u1eddi ch\u01a1i " + playerName
									+ " ch\u01b0a s\u1eb5ng s\u00e0ng|Ho\u1eb7c kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec1u ki\u1ec7n ch\u01a1i";
							LuckyCycleScreen.getInstance().showMessageWithText(-1, message, false);
							LuckyCycleScreen.getInstance();
							LuckyCycleScreen.resetWinBetChoice(true);
						}
					}
					else
					{
						// The failure path reports one player's readiness: a true flag shows a
						// timed notice with that name, and the flag is then recorded for that
						// player whether it is true or false.
						String playerName = Dispatcher.readString(e);
						boolean ready;
						if (ready = Dispatcher.readBoolean(e))
						{
							LuckyCycleScreen.getInstance();
							LuckyCycleScreen.showTimedMessage(-1, playerName + " \u0111\u00e3 s\u1eb5ng s\u00e0ng", false, true);
						}
						LuckyCycleScreen.getInstance();
						LuckyCycleScreen.setParticipantFlag(playerName, ready);
					}
					LuckyCycleScreen.requestTime = System.currentTimeMillis() - LuckyCycleScreen.requestTime;
					LuckyCycleScreen.getInstance();
					LuckyCycleScreen.onResponseTime(LuckyCycleScreen.requestTime);
					return;
				}
				case -447:
				{
					// Success carries an int where 1 and 3 select text ids 214 and 348 and other
					// values show nothing. Failure carries a long that is shown as text 349 and
					// also stored as currentBet.
					boolean success = Dispatcher.readBoolean(e);
					if (success)
					{
						switch (Dispatcher.readInt(e))
						{
							case 1:
								LuckyCycleScreen.getInstance().showMessage(214, false);
								break;
							case 3:
								LuckyCycleScreen.getInstance().showMessage(348, false);
								break;
							default:
								break;
						}
					}
					else
					{
						long betWin = Dispatcher.readLong(e);
						LuckyCycleScreen.getInstance().showMessageWithText(349, "" + betWin, false);
						LuckyCycleScreen.currentBet = betWin;
					}
					LuckyCycleScreen.requestTime = System.currentTimeMillis() - LuckyCycleScreen.requestTime;
					LuckyCycleScreen.getInstance();
					LuckyCycleScreen.onResponseTime(LuckyCycleScreen.requestTime);
					return;
				}
				case -446:
				{
					// The popup is hidden before anything is read, so it closes even if decoding
					// then fails.
					LuckyCycleScreen.getInstance();
					LuckyCycleScreen.hidePopup();
					boolean success = Dispatcher.readBoolean(e);
					if (success)
					{
						int requestState;
						// State 1 moves the screen to state 2 and state 2 shows text 345. On
						// failure a user name follows; that user is removed from the participants
						// and announced with a timed message.
						if ((requestState = Dispatcher.readInt(e)) == 1)
						{
							LuckyCycleScreen.getInstance();
							LuckyCycleScreen.setNextState(2);
						}
						if (requestState == 2)
						{
							LuckyCycleScreen.getInstance().showMessage(345, false);
						}
					}
					else
					{
						String userName = Dispatcher.readString(e);
						LuckyCycleScreen.getInstance();
						LuckyCycleScreen.removeParticipant(userName);
						LuckyCycleScreen.getInstance();
						LuckyCycleScreen.showTimedMessage(-1, userName + " \u0111\u00e3 r\u1eddi kh\u1ecfi nh\u00f3m", false, true);
					}
					LuckyCycleScreen.requestTime = System.currentTimeMillis() - LuckyCycleScreen.requestTime;
					LuckyCycleScreen.getInstance();
					LuckyCycleScreen.onResponseTime(LuckyCycleScreen.requestTime);
					return;
				}
				case -445:
					readGroupMembers(e);
					return;
				case -444:
					readGroupIdsSilently(e);
					return;
				case -443:
					readGroupHistory(e);
					return;
				case -442:
					readGroupSelection(e);
					return;
				case -441:
					readGroupIds(e);
					return;
				case -440:
				{
					LuckyCycleScreen.getInstance();
					LuckyCycleScreen.hidePopup();
					int slot;
					// A slot of -1 means none is available and shows text 328. Any other value is
					// stored and the screen moves to state 8.
					if ((slot = Dispatcher.readInt(e)) != -1)
					{
						// The cast keeps only the low byte, so 200 becomes -56; slots are expected
						// to fit in a byte.
						LuckyCycleScreen.defaultPetType = (byte) slot;
						LuckyCycleScreen.getInstance();
						LuckyCycleScreen.setNextState(8);
						break;
					}
					LuckyCycleScreen.getInstance().showMessage(328, false);
					return;
				}
				// Both types are accepted and nothing in their payload is read.
				case -439:
				case -8:
					return;
				case -438:
					readStats(e);
					return;
				case -437:
				{
					// The first byte picks the wheel outcome: -1 sets result -1 with a fixed
					// message and starts a new round, 0 shows a notice, and any other value is
					// followed by a prize byte and an int amount.
					switch (Dispatcher.readByte(e))
					{
						case -1:
							LuckyWheel.instance.setResult(-1, "Ch\u00fac b\u1ea1n may m\u1eafn l\u1ea7n sau");
							LuckyWheel.instance.initRound();
							break;
						case 0:
						{
							// Which notice appears for outcome 0 depends on whether SmsConfig
							// entry 3 is present: a fixed message when it is null, text 336 as a
							// dialog otherwise.
							if (SmsConfig.get(3) == null)
							{
								LuckyWheel.instance.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ng\u1ecdc \u0111\u1ec3 tham gia", false);
								break;
							}
							LuckyWheel.instance.showDialog(Strings.get(336), false);
							break;
						}
						default:
						{
							// PRIZE_NAMES is indexed by prize + 1, so prize 0 reads index 1 and
							// prize 2 reads index 3; an index outside the table throws and apply
							// catches it. The amount is formatted with formatNumber.
							byte prize = Dispatcher.readByte(e);
							int amount = Dispatcher.readInt(e);
							LuckyWheel.instance.setResult(prize,
									"Ch\u00fac m\u1eebng b\u1ea1n tr\u00fang|Gi\u1ea3i " + LuckyWheel.PRIZE_NAMES[prize + 1]
											+ "|B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + BooleanUtil.formatNumber(amount) + " ng\u1ecdc");
							LuckyWheel.instance.initRound();
							return;
						}
					}
					break;
				}
				case -436:
					GameScreen2.instance.showActionResult(Dispatcher.readInt(e));
					return;
				case -435:
					GameScreen2.instance.showRewardResult(Dispatcher.readInt(e));
					return;
				case -434:
					readGiftItems(e);
					return;
				case -432:
				{
					// A nonzero byte shows text 301 for 3000 ms; zero shows text 281.
					if (Dispatcher.readByte(e) != 0)
					{
						GameScreen2.instance.showTimedMessage(Strings.get(301), 3000, false);
						break;
					}
					GameScreen2.instance.showMessage(Strings.get(281), false);
					return;
				}
				case -431:
				{
					// Six ints arrive: attribute type, attribute value, level, experience, maximum
					// health, and a sixth that is read only to keep the stream position.
					int type = Dispatcher.readInt(e);
					int value = Dispatcher.readInt(e);
					int level = Dispatcher.readInt(e);
					int experience = Dispatcher.readInt(e);
					GameScreen2.maxHealth = Dispatcher.readInt(e);
					Dispatcher.readInt(e);
					// maxHealth is pushed to the player sprite on every message of this type,
					// before the level check, as long as a player exists.
					if (GameScreen2.player != null)
					{
						GameScreen2.player.setMaxHealth(GameScreen2.maxHealth);
					}
					// Level and experience are replaced only when at least one of them rises.
					// Stored level 5 with experience 900 and incoming level 5 with 950 updates
					// both and the status text, but showDamage runs only when the level itself
					// goes up.
					if (level > GameScreen2.level || experience > GameScreen2.experience)
					{
						if (level > GameScreen2.level)
						{
							Log.print("level up to " + level);
							GameScreen2.instance.showDamage(level);
						}
						GameScreen2.level = level;
						GameScreen2.experience = experience;
						GameScreen2.instance.setStatusText(level, experience);
					}
					// The type names which single attribute takes value: 0 skin colour, 1 energy,
					// 2 hair colour, 3 face type, 4 health (also pushed to the player if one
					// exists). Any other type changes none of these.
					switch (type)
					{
						case 0:
							GameScreen2.skinColor = (byte) value;
							break;
						case 1:
							GameScreen2.energy = value;
							break;
						case 2:
							GameScreen2.hairColor = (byte) value;
							return;
						case 3:
							GameScreen2.faceType = (byte) value;
							break;
						case 4:
							GameScreen2.health = value;
							if (GameScreen2.player != null)
							{
								GameScreen2.player.setHealth(GameScreen2.health);
							}
							break;
						default:
							return;
					}
					break;
				}
				case -430:
					readPlayerList(e);
					return;
				case -429:
				{
					// Five ints: user id, result, item id, category and an equipped value.
					// Wherever equipped is tested against zero, above zero applies itemId and zero
					// or less applies 0.
					int userId = Dispatcher.readInt(e);
					int result = Dispatcher.readInt(e);
					int itemId = Dispatcher.readInt(e);
					int category = Dispatcher.readInt(e);
					int equipped = Dispatcher.readInt(e);
					// For another user only that user's pet look changes and the result code plays
					// no part. Without a matching pet nothing happens.
					if (userId != GameScreen2.userId)
					{
						// Missing item images are requested before the look changes, so the server
						// can send bitmaps for the new item.
						Pet pet;
						if ((pet = PetManager.getInstance().findPetById(userId)) != null)
						{
							int[] missingItems;
							if ((missingItems = ItemDatabase.get("Item").findMissing(new int[] { equipped > 0 ? itemId : 0 })) != null)
							{
								Network.getInstance();
								Network.requestItemImages(userId, missingItems);
							}
							// The category chooses which attribute of the pet takes the item; 7
							// and 20 share vitality, and categories not listed change nothing.
							switch (category)
							{
								case 2:
									pet.setStrength(equipped > 0 ? itemId : 0);
									return;
								case 3:
									pet.setAgility(equipped > 0 ? itemId : 0);
									return;
								case 4:
									pet.setHairId(equipped > 0 ? itemId : 0);
									return;
								case 7:
								case 20:
									pet.setVitality(equipped > 0 ? itemId : 0);
									return;
								case 12:
									pet.setHatId(equipped > 0 ? itemId : 0);
									break;
								case 13:
									pet.setWeaponId(equipped > 0 ? itemId : 0);
									return;
								case 21:
									pet.setLuck(equipped > 0 ? itemId : 0);
									return;
								case 22:
									pet.setIntelligence(equipped > 0 ? itemId : 0);
									return;
								default:
									break;
							}
						}
						break;
					}
					// For this client's own user the result code decides: 0 shows text 281, 1
					// updates inventory and equipment, 2 shows text 302, and anything else does
					// nothing.
					switch (result)
					{
						case 0:
							GameScreen2.instance.showMessage(Strings.get(281), false);
							break;
						case 1:
						{
							int selectedIndex;
							// With an item selected, player info mode 4 removes it from the list,
							// and mode 5 takes it out and, for a nonzero category, adds it to the
							// equipped items. Other modes, or no selection (-1), leave the lists
							// as they are.
							if ((selectedIndex = GameScreen2.instance.getSelectedItem()) != -1)
							{
								int mode;
								if ((mode = GameScreen2.instance.getPlayerInfo().getMode()) == 4)
								{
									ItemEntry item = GameScreen2.instance.getPlayerInfo().getItem(selectedIndex);
									GameScreen2.instance.getPlayerInfo().removeItem(item);
								}
								else if (mode == 5)
								{
									ItemEntry item = GameScreen2.instance.getPlayerInfo().takeItem(selectedIndex);
									if (category != 0)
									{
										GameScreen2.instance.getPlayerInfo().addEquipped(item);
									}
								}
							}
							// Exactly 1 means equip: the item id goes into both the static field
							// and the player sprite for its category, then text 300 is shown. Any
							// other value takes the unequip branch below.
							if (equipped == 1)
							{
								switch (category)
								{
									case 2:
										GameScreen2.strength = itemId;
										GameScreen2.player.setStrength(itemId);
										break;
									case 3:
										GameScreen2.agility = itemId;
										GameScreen2.player.setAgility(itemId);
										break;
									case 4:
										GameScreen2.hairId = itemId;
										GameScreen2.player.setHairId(itemId);
										break;
									case 7:
									case 20:
										GameScreen2.player.setVitality(itemId);
										GameScreen2.vitality = itemId;
										break;
									case 12:
										GameScreen2.hatId = itemId;
										GameScreen2.player.setHatId(itemId);
										break;
									case 13:
										GameScreen2.weaponId = itemId;
										GameScreen2.player.setWeaponId(itemId);
										break;
									case 21:
										GameScreen2.player.setLuck(itemId);
										GameScreen2.luck = itemId;
										break;
									case 22:
										GameScreen2.player.setIntelligence(itemId);
										GameScreen2.intelligence = itemId;
										break;
									default:
										break;
								}
								GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(300), 50, false, false);
								break;
							}
							// The unequip branch resets to 0 only categories 7, 20, 12, 13, 21 and
							// 22, then shows text 299; categories 2, 3 and 4 keep their current
							// values here.
							switch (category)
							{
								case 7:
								case 20:
									GameScreen2.player.setVitality(0);
									GameScreen2.vitality = 0;
									break;
								case 12:
									GameScreen2.player.setHatId(0);
									GameScreen2.hatId = 0;
									break;
								case 13:
									GameScreen2.player.setWeaponId(0);
									GameScreen2.weaponId = 0;
									break;
								case 21:
									GameScreen2.player.setLuck(0);
									GameScreen2.luck = 0;
									break;
								case 22:
									GameScreen2.player.setIntelligence(0);
									GameScreen2.intelligence = 0;
									break;
								default:
									break;
							}
							GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(299), 50, false, false);
							break;
						}
						case 2:
							GameScreen2.instance.showMessage(Strings.get(302), false);
							return;
						default:
							return;
					}
					break;
				}
				case -428:
				{
					// The type picks the message; errorCode matters only for type 4, where 0
					// selects text 286 and any other value 287. Type 2 reads one more string and
					// appends it after texts 284 and 285.
					int type = Dispatcher.readInt(e);
					int errorCode = Dispatcher.readInt(e);
					switch (type)
					{
						case 0:
							GameScreen2.instance.showMessage(Strings.get(281), false);
							break;
						case 1:
							GameScreen2.instance.showMessage(Strings.get(283), false);
							break;
						case 2:
						{
							String s = Dispatcher.readString(e);
							GameScreen2.instance.showMessage(Strings.get(284) + Strings.get(285) + s, false);
							break;
						}
						case 3:
							GameScreen2.instance.showMessage(Strings.get(288), false);
							break;
						case 4:
							if (errorCode == 0)
							{
								GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(286), 50, false, true);
								break;
							}
							GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(287), 50, false, true);
							return;
						default:
							return;
					}
					break;
				}
				case -427:
					readPlayerProfile(e);
					return;
				case -420:
				{
					// An int is skipped, then the name of the user leaving the map is read.
					Dispatcher.readInt(e);
					String playerName = Dispatcher.readString(e);
					Log.print(playerName + " leave map");
					// If this client's own player left, dungeonId becomes -1 and no pet is
					// touched. Otherwise that user's pet is removed and the nearby player is
					// looked up again, since it may have been the one removed.
					if (playerName.equals(GameScreen2.getPlayer().getName()))
					{
						GameScreen2.dungeonId = -1;
						return;
					}
					PetManager.getInstance().removePet(playerName);
					GameScreen2.instance.findNearbyPlayer();
					return;
				}
				case -419:
					readMapUsers(e);
					return;
				case -418:
				{
					// All three ints are read first; the state change applies only when the map id
					// equals the current dungeonId, and updates for any other map are dropped.
					int mapId = Dispatcher.readInt(e);
					int instanceId = Dispatcher.readInt(e);
					int action = Dispatcher.readInt(e);
					Log.print("action: " + action);
					if (GameScreen2.dungeonId == mapId)
					{
						PetManager.getInstance().setPetState(instanceId, action);
						return;
					}
					break;
				}
				case -417:
				{
					Log.print(".............................doResponseNewMessage ................");
					// Every field is read in full before branching, so the stream position is the
					// same whichever way the branch goes.
					int senderId = Dispatcher.readInt(e);
					String senderName = Dispatcher.readString(e);
					int receiverId = Dispatcher.readInt(e);
					String receiverName = Dispatcher.readString(e);
					int messageType = Dispatcher.readInt(e);
					DateValue date = Dispatcher.readDate(e);
					// With Contacts inactive, the fields go to openShopItem. With Contacts active,
					// only a banner is shown, built from text 368 and the sender name, after the
					// banner is reset.
					if (!Contacts.active)
					{
						GameScreen2.instance.openShopItem(senderId, senderName, receiverId, receiverName, messageType, date);
						break;
					}
					String hint = Strings.get(368) + senderName + ".";
					Banner.getInstance().reset();
					Banner.getInstance().show(hint);
					return;
				}
				// Both types share one handler: true shows text 303 for 3000 ms, false shows text
				// 281.
				case -416:
				case -404:
				{
					if (Dispatcher.readBoolean(e))
					{
						GameScreen2.instance.showTimedMessage(Strings.get(303), 3000, false);
						return;
					}
					GameScreen2.instance.showMessage(Strings.get(281), false);
					return;
				}
				case -407:
					MapSelectScreen.onPasswordResult(Dispatcher.readInt(e));
					return;
				case -406:
					readMessageList(e);
					return;
				case -403:
				{
					// A count, then that many records of id, name, bitmap and flag, each stored at
					// the same index of four parallel arrays. A negative count makes the
					// allocation throw, which apply catches.
					final int length = Dispatcher.readInt(e);
					int itemIds[] = new int[length];
					String itemNames[] = new String[length];
					int itemBitmaps[] = new int[length];
					boolean itemFlags[] = new boolean[length];
					for (int i = 0; i < length; i++)
					{
						itemIds[i] = Dispatcher.readInt(e);
						itemNames[i] = Dispatcher.readString(e);
						itemBitmaps[i] = Dispatcher.readInt(e);
						itemFlags[i] = Dispatcher.readBoolean(e);
					}
					Network.getInstance();
					Network.sendItemBag(itemIds, itemNames, itemBitmaps, itemFlags);
					return;
				}
				case -402:
				{
					// Only a leading 1 is followed by a counted list of item ids; any other value
					// ends handling with nothing more read.
					if (Dispatcher.readInt(e) == 1)
					{
						final int length = Dispatcher.readInt(e);
						int itemIds[] = new int[length];
						for (int i = 0; i < length; i++)
						{
							itemIds[i] = Dispatcher.readInt(e);
						}
						Network.getInstance();
						Network.sendUsedItem(itemIds);
						return;
					}
					break;
				}
				case -401:
				{
					// Each result picks one text, shown on GameScreen when the current screen id
					// is 23 and on GameScreen2 otherwise. Result 0 also reads a string appended
					// after text 277.
					switch (Dispatcher.readInt(e))
					{
						case 0:
						{
							String s = Dispatcher.readString(e);
							if (Core.App.manager.getScreenId() == 23)
							{
								GameScreen.instance.showMessage(Strings.get(277) + s, false);
								break;
							}
							GameScreen2.instance.showMessage(Strings.get(277) + s, false);
							break;
						}
						case 1:
							if (Core.App.manager.getScreenId() == 23)
							{
								GameScreen.instance.showMessage(Strings.get(276), false);
								break;
							}
							GameScreen2.instance.showMessage(Strings.get(276), false);
							break;
						case 2:
							if (Core.App.manager.getScreenId() == 23)
							{
								GameScreen.instance.showMessage(Strings.get(279), false);
								break;
							}
							GameScreen2.instance.showMessage(Strings.get(279), false);
							break;
						case 3:
							if (Core.App.manager.getScreenId() == 23)
							{
								GameScreen.instance.showMessage(Strings.get(280), false);
								break;
							}
							GameScreen2.instance.showMessage(Strings.get(280), false);
							break;
						default:
							if (Core.App.manager.getScreenId() == 23)
							{
								GameScreen.instance.showMessage(Strings.get(281), false);
								break;
							}
							GameScreen2.instance.showMessage(Strings.get(281), false);
							return;
					}
					break;
				}
				case -320:
				{
					String roomCode;
					// Only a code equal to the current roomKey resets the table; codes for other
					// rooms are read and ignored. Both timers are stopped before the play flags
					// are cleared and roomKey set to null.
					if ((roomCode = Dispatcher.readString(e)).equals(GameScreen.roomKey))
					{
						if (Game.countdownTimer != null)
						{
							Game.countdownTimer.cancel();
						}
						if (Game.turnTimer != null)
						{
							Game.turnTimer.stop();
						}
						if (lastMessageType == 333)
						{
							ThreeCardGame.getInstance();
							ThreeCardGame.reset();
						}
						Flags.playing = false;
						GameScreen.ready = false;
						Game.myTurn = false;
						GameScreen.roomKey = null;
						// With a popup open the game screen just refreshes; otherwise the room
						// list page for the last table number is requested for the current game
						// type. A fixed message built from texts 218 and 219 follows in both
						// cases.
						if (Popup.active != null)
						{
							GameScreen.instance.refresh();
						}
						else
						{
							Network.getInstance();
							Network.showRoomList(RoomCodes.pageOf(GameScreen.tableNumber, lastMessageType), lastMessageType);
						}
						GameScreen.instance.showMessage(Strings.get(218) + "|" + Strings.get(219), false);
					}
					return;
				}
				case -318:
					readRoomCodes(e);
					return;
				case -186:
					readContacts(e);
					return;
				case -129:
				{
					if (Dispatcher.readBoolean(e))
					{
						GameScreen2.instance.showTimedMessage(Strings.get(382), 3000, false);
						break;
					}
					GameScreen2.instance.showTimedMessage(Strings.get(383), 3000, false);
					return;
				}
				case -127:
					readTopListWithTitle(e);
					return;
				case -126:
				{
					String playerName = Dispatcher.readString(e);
					String confirmHint = Dispatcher.readString(e);
					String cancelHint = Dispatcher.readString(e);
					boolean permission = Dispatcher.readBoolean(e);
					GameScreen2.instance.openNpcDialog(playerName, confirmHint, cancelHint, permission);
					return;
				}
				case -124:
					readTopList(e);
					return;
				case -123:
					readRankingHeader(e);
					return;
				case -122:
				{
					// The alert is shown for every flag value; only flag 1 also flips
					// GameScreen.toggled.
					byte flag = Dispatcher.readByte(e);
					String hint = Dispatcher.readString(e);
					GameScreen.instance.showAlert(hint, false, true);
					if (flag == 1)
					{
						GameScreen.toggled = !GameScreen.toggled;
						return;
					}
					break;
				}
				case -121:
				{
					// Results 0 and 1 show texts 233 and 235. Result 2 is an invitation whose two
					// strings are read only when a screen can show it; otherwise the rest of the
					// message stays unread.
					int result = Dispatcher.readInt(e);
					lastMessageType = e.getSubType();
					if (result == 0)
					{
						GameScreen.instance.showMessage(Strings.get(233), false);
						break;
					}
					if (result == 1)
					{
						GameScreen.instance.showMessage(Strings.get(235), false);
						break;
					}
					if (result == 2)
					{
						// The invitation goes to the game screen when it exists, the screen id is
						// 23 and it is active; otherwise to GameScreen2 when its map id is 301.
						// The first string is stored in the public pendingName and passed through
						// formatMoney in the shown text.
						if (GameScreen.instance != null && Core.App.manager.getScreenId() == 23 && GameScreen.isActive())
						{
							pendingName = Dispatcher.readString(e);
							String inviter = Dispatcher.readString(e);
							// The game label follows the sub type: 33 and 37 take texts 238 and
							// 239, 333 and 39 take fixed labels, and any other sub type leaves it
							// empty.
							String gameName = "";
							if (lastMessageType == 33)
							{
								gameName = Strings.get(238);
							}
							if (lastMessageType == 37)
							{
								gameName = Strings.get(239);
							}
							if (lastMessageType == 333)
							{
								gameName = "Ba C\u00e2y ";
							}
							if (lastMessageType == 39)
							{
								gameName = "Ti\u1ebfn L\u00ean \u0110\u1ebfm L\u00e1 ";
							}
							GameScreen.instance.showRequestConfirm(inviter + Strings.get(236) + "|" + gameName + Strings.get(240)
									+ BooleanUtil.formatMoney(pendingName) + "|" + Strings.get(237), false);
							break;
						}
						// Same text as the branch above, built the same way, but shown through
						// GameScreen2's text panel.
						if (GameScreen2.instance != null && GameScreen2.instance.mapId == 301)
						{
							pendingName = Dispatcher.readString(e);
							String inviter = Dispatcher.readString(e);
							String gameName = "";
							if (lastMessageType == 33)
							{
								gameName = Strings.get(238);
							}
							if (lastMessageType == 37)
							{
								gameName = Strings.get(239);
							}
							if (lastMessageType == 333)
							{
								gameName = "Ba C\u00e2y ";
							}
							if (lastMessageType == 39)
							{
								gameName = "Ti\u1ebfn L\u00ean \u0110\u1ebfm L\u00e1 ";
							}
							GameScreen2.instance.showTextPanel(inviter + Strings.get(236) + "|" + gameName + Strings.get(240)
									+ BooleanUtil.formatMoney(pendingName) + "|" + Strings.get(237), false);
							return;
						}
					}
					return;
				}
				case -120:
					readPlayerSearch(e);
					return;
				case -110:
					readRanking(e);
					return;
				case -105:
					readItemImages(e);
					return;
				case -104:
				{
					// Five ints and a sprite byte are all read before the user check, so the whole
					// record is consumed whichever branch runs.
					int result = Dispatcher.readInt(e);
					int state = Dispatcher.readInt(e);
					int userId = Dispatcher.readInt(e);
					int itemId = Dispatcher.readInt(e);
					int category = Dispatcher.readInt(e);
					Log.print("___________________________ SHOP: CATELOGY = " + category);
					byte spriteId = Dispatcher.readByte(e);
					// For this client's own user the result decides: 0 shows text 286 or 287
					// depending on state, 1 applies the bought item to its category, and 2 shows
					// text 290.
					if (userId == GameScreen2.userId)
					{
						switch (result)
						{
							case 0:
								if (state == 0)
								{
									GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(286), 50, false, true);
									return;
								}
								GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(287), 50, false, true);
								return;
							case 1:
								switch (category)
								{
									case 2:
										GameScreen2.strength = itemId;
										GameScreen2.player.setStrength(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									case 3:
										GameScreen2.agility = itemId;
										GameScreen2.player.setAgility(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									case 4:
										GameScreen2.hairId = itemId;
										GameScreen2.player.setHairId(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(291), 50, false, false);
										return;
									case 5:
										GameScreen2.stamina = itemId;
										GameScreen2.player.setStamina(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(292), 50, false, false);
										return;
									case 6:
										GameScreen2.hpTarget = itemId;
										GameScreen2.player.setHpTarget(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(293), 50, false, false);
										return;
									case 7:
									case 20:
										GameScreen2.vitality = itemId;
										GameScreen2.player.setVitality(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									// Category 11 gives the player a pet: status becomes 1,
									// petType stores the sprite id, and the new sprite is flagged
									// and placed at the player's x with y increased by 20.
									case 11:
										GameScreen2.petStatus = 1;
										GameScreen2.player.setPetStatus(1);
										GameScreen2.petType = spriteId;
										GameScreen2.player.setSprite(PetFactory.create(GameScreen2.player, spriteId));
										GameScreen2.player.getSprite().setFlag(true);
										GameScreen2.player.getSprite().setPosition(GameScreen2.player.getX(), GameScreen2.player.getY() + 20);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									case 12:
										GameScreen2.hatId = itemId;
										GameScreen2.player.setHatId(itemId);
										Log.print("BUY ITEM: FLYING ITEMS .................. ID = " + itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									case 13:
										GameScreen2.weaponId = itemId;
										GameScreen2.player.setWeaponId(itemId);
										Log.print("BUY ITEM: SLIDING ITEMS ................. ID = " + itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									case 21:
										GameScreen2.luck = itemId;
										GameScreen2.player.setLuck(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									case 22:
										GameScreen2.intelligence = itemId;
										GameScreen2.player.setIntelligence(itemId);
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
									default:
										GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(289), 50, false, false);
										return;
								}
							case 2:
								GameScreen2.instance.dialog.showTimedMessageOptions(Strings.get(290), 50, false, false);
								break;
							default:
								break;
						}
						break;
					}
					// For other users only a successful category 11 purchase is mirrored, by
					// giving their pet a sprite placed the same way; every other result or
					// category changes nothing.
					Pet pet;
					if (result == 1 && category == 11 && (pet = PetManager.getInstance().findPetById(userId)) != null)
					{
						pet.setPetStatus(1);
						pet.setSprite(PetFactory.create(pet, spriteId));
						pet.getSprite().setFlag(true);
						pet.getSprite().setPosition(pet.getX(), pet.getY() + 20);
					}
					return;
				}
				case -102:
					readShopItems(e);
					return;
				case -80:
				{
					String hint = Dispatcher.readString(e);
					GameScreen2.instance.showMessageOptions(hint, false, true);
					return;
				}
				case -14:
					readSmsConfig(e);
					return;
				case -15:
					MainScreen.getInstance().onServerList(Dispatcher.readString(e));
					return;
				case -13:
				{
					// The int after the notice is read and dropped. The banner shows unless the
					// current screen id is 24, and is reset before the new text is set.
					String notice = Dispatcher.readString(e);
					Dispatcher.readInt(e);
					if (Core.App.manager.getScreenId() != 24)
					{
						Banner.getInstance().reset();
						Banner.getInstance().show(notice);
					}
					return;
				}
				case -12:
					readOwnProfile(e);
					return;
				case -7:
				{
					// Only a result of 1 navigates to screen 21; any other value stays on the
					// current screen.
					if (Dispatcher.readInt(e) == 1)
					{
						Core.App.manager.navigate((short) 21, false);
					}
					return;
				}
				case -6:
				{
					// Character data is copied field by field into GameScreen2 statics in wire
					// order; one int and a trailing byte array are read only to keep the stream
					// position.
					GameScreen2.level = Dispatcher.readInt(e);
					GameScreen2.experience = Dispatcher.readInt(e);
					GameScreen2.playerClass = Dispatcher.readByte(e);
					GameScreen2.playerRace = Dispatcher.readByte(e);
					GameScreen2.hairId = Dispatcher.readInt(e);
					GameScreen2.hpTarget = Dispatcher.readInt(e);
					GameScreen2.stamina = Dispatcher.readInt(e);
					GameScreen2.strength = Dispatcher.readInt(e);
					GameScreen2.agility = Dispatcher.readInt(e);
					GameScreen2.intelligence = Dispatcher.readInt(e);
					GameScreen2.vitality = Dispatcher.readInt(e);
					GameScreen2.luck = Dispatcher.readInt(e);
					GameScreen2.weaponId = Dispatcher.readInt(e);
					Log.print("[RESPONSE GETCHARACTERINFO] Sliding = " + GameScreen2.weaponId);
					GameScreen2.skinColor = Dispatcher.readByte(e);
					GameScreen2.faceType = Dispatcher.readByte(e);
					GameScreen2.health = Dispatcher.readInt(e);
					GameScreen2.maxHealth = Dispatcher.readInt(e);
					GameScreen2.energy = Dispatcher.readInt(e);
					GameScreen2.hairColor = Dispatcher.readByte(e);
					GameScreen2.petType = Dispatcher.readByte(e);
					Dispatcher.readInt(e);
					GameScreen2.petStatus = Dispatcher.readInt(e);
					Dispatcher.readBytes(e);
					// The flag is raised only when play time is limited and playedHours is 3 or
					// more; 2 hours leaves it unset.
					if (Core.App.playTimeLimited && Core.App.playedHours >= 3L)
					{
						Log.print("time: " + Core.App.playedHours);
						MapSelectScreen.playedOver3h = true;
					}
					Core.App.manager.navigate((short) 21, false);
					if (GameScreen.roomKey != null)
					{
						// logged in again after a drop at a table: ask for the round back (315, 319)
						GameScreen.rejoinRoom();
						// Cleared after rejoinRoom so a later character info message does not ask
						// to rejoin the same room again.
						GameScreen.roomKey = null;
					}
					TienLenScreen.skipRejoin = false;
					return;
				}
				case -5:
				{
					// Login reply. The user id, the shared PK flag, play time settings and access
					// level are kept; two ints, then a string and an int, are read only to skip
					// them.
					GameScreen2.userId = Dispatcher.readInt(e);
					Dispatcher.readInt(e);
					Dispatcher.readInt(e);
					// One boolean sets both GameScreen2.pkEnabled and GameScreen.enabled through a
					// chained assignment.
					GameScreen2.pkEnabled = GameScreen.enabled = Dispatcher.readBoolean(e);
					Dispatcher.readString(e);
					Dispatcher.readInt(e);
					int playedTime = Dispatcher.readInt(e);
					boolean playTimeLimited = Dispatcher.readBoolean(e);
					GameScreen2.accessLevel = Dispatcher.readInt(e);
					Core.App.playTimeLimited = playTimeLimited;
					Core.App.setPlayedTime(playedTime);
					// The last boolean picks the next step: false navigates to screen 18, true
					// shows text 47 on the main screen.
					if (!Dispatcher.readBoolean(e))
					{
						Core.App.manager.navigate((short) 18, false);
						return;
					}
					MainScreen.getInstance().showMessage(Strings.get(47), true);
					return;
				}
				case -3:
				{
					// Each code casts the current displayable to MainScreen, so this message is
					// handled only while that screen is shown; any other screen makes the cast
					// throw, which apply catches.
					switch (Dispatcher.readInt(e))
					{
						case 0:
							((MainScreen) Core.App.manager.displayable).showMessage(Strings.get(256), false);
							break;
						case 2:
							((MainScreen) Core.App.manager.displayable).showMessage("Ng\u00e0y sinh kh\u00f4ng h\u1ee3p l\u1ec7", false);
							break;
						case 3:
							((MainScreen) Core.App.manager.displayable).showMessage("Email kh\u00f4ng h\u1ee3p l\u1ec7", false);
							break;
						case 4:
							((MainScreen) Core.App.manager.displayable)
									.showMessage("Email \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u0103ng k\u00fd", false);
							break;
						case 5:
							((MainScreen) Core.App.manager.displayable)
									.showMessage("CMND \u0111\u00e3 \u0111\u01b0\u1ee3c \u0111\u0103ng k\u00fd", false);
							break;
						case 6:
							((MainScreen) Core.App.manager.displayable)
									.showMessage("Ng\u00e0y c\u1ea5p CMND kh\u00f4ng h\u1ee3p l\u1ec7", false);
							return;
						default:
							return;
					}
					break;
				}
				case -2:
					// Both strings are decrypted after reading and overwrite the raw values in
					// MenuLauncher; then text 255 shows for 2000 ms and the main screen resets.
					MenuLauncher.userName = Dispatcher.readString(e);
					MenuLauncher.currentPassword = Dispatcher.readString(e);
					MenuLauncher.userName = Crypto.decrypt(MenuLauncher.userName);
					MenuLauncher.currentPassword = Crypto.decrypt(MenuLauncher.currentPassword);
					MainScreen.messageBox.showMessageTimed(Strings.get(255), 2000L, false, true);
					((MainScreen) Core.App.manager.displayable).resetToMain();
					return;
				case -1:
				{
					// Login error codes map to texts 259, 261, 260, 263 and 264 or to fixed
					// messages; code 4 instead opens the SMS confirmation, and unknown codes fall
					// back to text 257.
					switch (Dispatcher.readInt(e))
					{
						case 2:
							((MainScreen) Core.App.manager.displayable).showMessage(Strings.get(259), false);
							break;
						case 3:
							((MainScreen) Core.App.manager.displayable).showMessage(Strings.get(261), false);
							break;
						case 4:
							((MainScreen) Core.App.manager.displayable).showSmsConfirm();
							break;
						case 5:
							((MainScreen) Core.App.manager.displayable).showMessage(Strings.get(260), false);
							break;
						case 6:
							((MainScreen) Core.App.manager.displayable).showMessage(Strings.get(263), false);
							break;
						case 7:
							((MainScreen) Core.App.manager.displayable).showMessage(Strings.get(264), false);
							break;
						case 8:
							((MainScreen) Core.App.manager.displayable).showMessage(
									"B\u1ea1n \u0111\u00e3 ch\u01a1i qu\u00e1 5h trong ng\u00e0y|Vui l\u00f2ng ngh\u1ec9 ng\u01a1i gi\u1eef g\u00ecn s\u1ee9c kh\u1ecfe",
									false);
							break;
						case 9:
							((MainScreen) Core.App.manager.displayable).showMessage(
									"Server \u0111ang b\u1ea3o tr\u00ec|trong v\u00f2ng v\u00e0i ng\u00e0y|B\u1ea1n vui l\u00f2ng quay l\u1ea1i sau nh\u00e9",
									false);
							break;
						case 10:
							((MainScreen) Core.App.manager.displayable).showMessage(
									"Server \u0111\u00e3 \u0111\u1ea7y|B\u1ea1n vui l\u00f2ng ch\u1ecdn server kh\u00e1c", false);
							break;
						default:
							((MainScreen) Core.App.manager.displayable).showMessage(Strings.get(257), false);
							return;
					}
					break;
				}
				case 201:
					readInvite(e);
					return;
				case 203:
					readInviteResult(e);
					return;
				case 207:
				{
					// An int and a string are skipped; the sender and text become that seat's
					// status line.
					Dispatcher.readInt(e);
					Dispatcher.readString(e);
					String sender = Dispatcher.readString(e);
					String text = Dispatcher.readString(e);
					Game.seatList.setStatus(text, sender);
					return;
				}
				case 213:
					// The turn length comes from the message and its start from the local clock,
					// then the three card game timer starts.
					ThreeCardGame.turnSeconds = Dispatcher.readInt(e);
					ThreeCardGame.turnStart = System.currentTimeMillis();
					ThreeCardGame.getInstance().startTimer();
					return;
				case 301:
					readTableList(e);
					return;
				case 304:
				{
					Dispatcher.readInt(e);
					Dispatcher.readString(e);
					String chatName = Dispatcher.readString(e);
					String chatContent = Dispatcher.readString(e);
					// After skipping an int and a string, the name, content and a flag are handed
					// to the card game chat.
					boolean remoteFlag = Dispatcher.readBoolean(e);
					CardGame.getInstance().showChat(chatName, chatContent, remoteFlag);
					return;
				}
				case 307:
					readReady(e);
					return;
				case 308:
				{
					String roomCode = Dispatcher.readString(e);
					String sender = Dispatcher.readString(e);
					String text;
					// Text starting with @@ carries table data rather than chat. @@FEE keeps
					// everything from index 6: '@@FEE 500' yields '500', stored on Board for sub
					// types other than 33 and 39 and on CardGame for those two.
					if ((text = Dispatcher.readString(e)).startsWith("@@"))
					{
						if (text.startsWith("@@FEE"))
						{
							Log.print("fee: " + text);
							if (lastMessageType != 33 && lastMessageType != 39)
							{
								Board.fee = text.substring(6);
								return;
							}
							CardGame.fee = text.substring(6);
							return;
						}
						// For 33 and 39 the character at index 2 is a one-digit place and the name
						// starts at index 4: '@@1 abc' gives place 1 and name 'abc'. Place 0 adds
						// the name to historyList, places 1 and 2 to playerList.
						if (lastMessageType == 33 || lastMessageType == 39)
						{
							// A non-digit at index 2 makes parseInt throw, which apply catches.
							int place = Integer.parseInt(text.substring(2, 3));
							String playerName = text.substring(4);
							switch (place)
							{
								case 0:
								{
									new StringBuffer().append(playerName).append(Strings.get(189)).toString();
									GameScreen.historyList.addElement(playerName);
									break;
								}
								case 1:
								{
									new StringBuffer().append(playerName).append(Strings.get(190)).toString();
									GameScreen.playerList.addElement(playerName);
									break;
								}
								case 2:
								{
									new StringBuffer().append(playerName).append(Strings.get(191)).toString();
									GameScreen.playerList.addElement(playerName);
									break;
								}
								default:
									break;
							}
						}
						// For 333 the same place and name are parsed from the text; nothing is
						// added to any list.
						if (lastMessageType == 333)
						{
							int place = Integer.parseInt(text.substring(2, 3));
							String playerName = text.substring(4);
							new StringBuffer().append(playerName)
									.append(place == 1 ? "t\u1edbi nh\u1ea5t" : " t\u1edbi nh\u00ec").toString();
						}
						break;
					}
					// Text starting with $$ ends handling here for every sub type.
					if (text.startsWith("$$"))
					{
						if (lastMessageType != 33 && lastMessageType != 39)
						{
							break;
						}
						text.substring(2);
						break;
					}
					System.currentTimeMillis();
					// Ordinary text reaches the seats only when its room code matches roomKey; the
					// sender becomes selectedPlayer before the text is positioned.
					if (roomCode.equals(GameScreen.roomKey))
					{
						GameScreen.selectedPlayer = sender;
						GameScreen.instance.positionSeat(text);
					}
					return;
				}
				case 309:
				{
					// A play move whose layout depends on the sub type: 33 and 39 carry a count,
					// cards, next player and a new-round flag for CardGame, 37 a count and next
					// player for Board, and 333 only the acting player.
					if (lastMessageType == 33 || lastMessageType == 39)
					{
						Dispatcher.readInt(e);
						Dispatcher.readString(e);
						String playerName = Dispatcher.readString(e);
						int cardCount = Dispatcher.readInt(e);
						byte[] cards = Dispatcher.readBytes(e);
						String nextPlayer = Dispatcher.readString(e);
						boolean newRound = Dispatcher.readBoolean(e);
						CardGame.getInstance().onPlay(playerName, cardCount, cards, nextPlayer, newRound);
					}
					if (lastMessageType == 37)
					{
						Dispatcher.readInt(e);
						Dispatcher.readString(e);
						String playerName = Dispatcher.readString(e);
						int cardCount = Dispatcher.readInt(e);
						String nextPlayer = Dispatcher.readString(e);
						Board.getInstance().setMove(playerName, cardCount, nextPlayer);
					}
					if (lastMessageType == 333)
					{
						Dispatcher.readInt(e);
						Dispatcher.readString(e);
						String playerName = Dispatcher.readString(e);
						ThreeCardGame.getInstance().onPlayerAction(playerName);
					}
					return;
				}
				case 310:
					readLeave(e);
					return;
				case 311:
					readRoundResult(e);
					return;
				case 312:
				{
					// After skipping an int and a string, a success flag and the new bet are read.
					Dispatcher.readInt(e);
					Dispatcher.readString(e);
					boolean success = Dispatcher.readBoolean(e);
					long bet = Dispatcher.readLong(e);
					if (success)
					{
						GameScreen.tableBet = bet;
						GameScreen.readyPlayers.removeAllElements();
						GameScreen.instance.resetTable();
						// On success the notice with text 214 is shown to every client except the
						// one whose name is in seat 0 of Game.playerNames.
						if (!GameScreen2.playerName.equals(Game.playerNames[0]))
						{
							GameScreen.instance.showMessage(Strings.get(214), false);
						}
					}
					else
					{
						Dispatcher.readInt(e);
						String hint = Dispatcher.readString(e);
						GameScreen.instance.showAlert(hint, false, true);
					}
					// The seat view refreshes after either outcome, but only while this client is
					// marked ready.
					if (GameScreen.ready)
					{
						Game.seatView.refresh();
					}
					return;
				}
				case 313:
				{
					// Three header fields are skipped, then the card bytes; what follows them
					// depends on the sub type.
					Dispatcher.readInt(e);
					Dispatcher.readString(e);
					Dispatcher.readString(e);
					byte[] cards = Dispatcher.readBytes(e);
					// For 33 and 39 the next player and a new-round flag follow; newRound is set
					// true regardless of the flag, and the cards go to CardGame before the round
					// starts on screen.
					if (lastMessageType == 33 || lastMessageType == 39)
					{
						String nextPlayer = Dispatcher.readString(e);
						boolean newRound = Dispatcher.readBoolean(e);
						GameScreen.newRound = true;
						GameScreen.noticeText = nextPlayer;
						GameScreen.playerList.removeAllElements();
						CardGame.getInstance().deal(cards, newRound, nextPlayer);
						GameScreen.instance.startRound();
					}
					// For 333 the turn length follows the cards, and the turn start is taken from
					// the local clock.
					if (lastMessageType == 333)
					{
						ThreeCardGame.getInstance().dealCards(cards);
						GameScreen.instance.clearCards();
						GameScreen.newRound = true;
						ThreeCardGame.turnSeconds = Dispatcher.readInt(e);
						ThreeCardGame.turnStart = System.currentTimeMillis();
						GameScreen.playerList.removeAllElements();
					}
					return;
				}
				case 315:
					readTableJoin(e);
					return;
				case 316:
				{
					// Play flags and the turn timer are cleared before the result is checked, so
					// both outcomes leave no turn running.
					Dispatcher.readString(e);
					String playerName = Dispatcher.readString(e);
					boolean success = Dispatcher.readBoolean(e);
					Flags.playing = false;
					GameScreen.ready = false;
					Game.myTurn = false;
					if (Game.turnTimer != null)
					{
						Game.turnTimer.stop();
					}
					// On success the room list page for the last table is requested again and
					// toggled is reset; on failure text 176 is shown.
					if (success)
					{
						// Local table state is torn down only when the leaving player is this
						// client: roomKey, both name lists, the seat, and the game for the current
						// sub type.
						if (GameScreen2.playerName.equals(playerName))
						{
							GameScreen.roomKey = null;
							GameScreen.playerList.removeAllElements();
							GameScreen.historyList.removeAllElements();
							removeSeat(playerName);
							if (lastMessageType == 333)
							{
								ThreeCardGame.getInstance();
								ThreeCardGame.reset();
							}
							GameScreen.readyPlayers.removeElement(playerName);
							if (lastMessageType == 33 || lastMessageType == 39)
							{
								CardGame.getInstance().reset();
							}
						}
						GameScreen.toggled = false;
						Network.getInstance();
						Network.showRoomList(RoomCodes.pageOf(GameScreen.tableNumber, lastMessageType), lastMessageType);
					}
					else
					{
						GameScreen.instance.showMessage(Strings.get(176), false);
					}
					// Runtime.gc is only a request; the VM may run a collection later or not at
					// all.
					Runtime.getRuntime().gc();
					return;
				}
				case 319:
					readTableState(e);
					return;
				case 422:
				{
					// Another player's chat goes to their pet by id; this client's own goes to the
					// player sprite if it exists. Messages for other maps are read and ignored.
					int mapId = Dispatcher.readInt(e);
					int playerId = Dispatcher.readInt(e);
					String playerName = Dispatcher.readString(e);
					if (GameScreen2.dungeonId == mapId)
					{
						if (playerId != GameScreen2.userId)
						{
							PetManager.getInstance().setPetMessage(playerId, playerName);
							return;
						}
						if (GameScreen2.player != null)
						{
							GameScreen2.player.say(playerName);
							return;
						}
					}
					break;
				}
				case 424:
				{
					// A pet moves only when the map matches the current dungeon and the player id
					// is found; otherwise the coordinates are dropped.
					int mapId = Dispatcher.readInt(e);
					int playerId = Dispatcher.readInt(e);
					int x = Dispatcher.readInt(e);
					int y = Dispatcher.readInt(e);
					Pet pet;
					if (GameScreen2.dungeonId == mapId && (pet = PetManager.getInstance().findPetById(playerId)) != null)
					{
						Log.print("New position for " + pet.name + ": " + x + ", " + y);
						PetManager.getInstance().moveTo(pet, x, y);
					}
					return;
				}
				case 425:
				{
					int mapId = Dispatcher.readInt(e);
					int instanceId = Dispatcher.readInt(e);
					int action = Dispatcher.readInt(e);
					if (GameScreen2.dungeonId == mapId)
					{
						PetManager.getInstance().setPetAction(instanceId, action);
						return;
					}
					break;
				}
				case 426:
				{
					int mapId = Dispatcher.readInt(e);
					int instanceId = Dispatcher.readInt(e);
					int target = Dispatcher.readInt(e);
					if (GameScreen2.dungeonId == mapId)
					{
						PetManager.getInstance().setPetTarget(instanceId, target);
						return;
					}
					break;
				}
				case 433:
					readItemBitmaps(e);
					return;
				default:
					break;
			}
			return;
		}
		catch (Exception er)
		{
			er.printStackTrace();
			System.out.println("ClientHandler onMessage :" + er.toString());
			return;
		}
	}

	/**
	 * The first int is a mode: 0 ends at once, 1 lists every user on a newly joined map, 2
	 * announces one user entering. User records share one field order, except that mode 2 starts
	 * with a map id.
	 */
	private static void readMapUsers(Message message)
	{
		switch (Dispatcher.readInt(message))
		{
			case 0:
				return;
			case 1:
			{
				GameScreen2.dungeonId = Dispatcher.readInt(message);
				// For map ids 202, 203 and 204, open dialogs are closed before the join is
				// handled.
				if (GameScreen2.instance.mapId == 203 || GameScreen2.instance.mapId == 202
						|| GameScreen2.instance.mapId == 204)
				{
					Network.getInstance();
					Network.closeDialogs();
				}
				// zone is dungeonId modulo 100 plus one: 1207 gives 7 + 1 = 8 and 1200 gives 1.
				// Java keeps the sign, so a negative id gives a zone of 0 or below.
				GameScreen2.zone = GameScreen2.dungeonId % 100 + 1;
				Log.print("[ RESPONSE ]   ZONE = " + GameScreen2.zone);
				GameScreen2.onMapJoined();
				Log.print("[ RESPONSE ]   JOIN map: " + GameScreen2.dungeonId);
				// Existing pets are cleared before the list is read, so users from the previous
				// map do not remain.
				PetManager.getInstance().clear();
				int userCount = Dispatcher.readInt(message);
				Log.print(" case 1 Number user:" + userCount);
				for (int i = 0; i < userCount; i++)
				{
					boolean visible = Dispatcher.readBoolean(message);
					String name = Dispatcher.readString(message);
					int userId = Dispatcher.readInt(message);
					int posX = Dispatcher.readInt(message);
					int posY = Dispatcher.readInt(message);
					// The bytes come straight from the message stream rather than through
					// Dispatcher; their position in the order still has to match the sender.
					byte playerClass = message.getStream().readByte();
					byte race = message.getStream().readByte();
					int hairId = Dispatcher.readInt(message);
					int hpTarget = Dispatcher.readInt(message);
					int stamina = Dispatcher.readInt(message);
					int strength = Dispatcher.readInt(message);
					int agility = Dispatcher.readInt(message);
					int intelligence = Dispatcher.readInt(message);
					int vitality = Dispatcher.readInt(message);
					int luck = Dispatcher.readInt(message);
					int weaponId = Dispatcher.readInt(message);
					int health = Dispatcher.readInt(message);
					byte petType = message.getStream().readByte();
					int petStatus = Dispatcher.readInt(message);
					Log.print("case 1 Pet status:" + petStatus);
					Pet pet;
					// A null from addPet skips the setup, but the whole record has already been
					// read, so the loop stays in step with the stream.
					if ((pet = PetManager.getInstance().addPet(visible, name, userId, posX, posY, playerClass, agility, strength,
							hpTarget, hairId, stamina, race, intelligence, vitality, luck)) != null)
					{
						pet.setHealth(health);
						pet.setWeaponId(weaponId);
						// A pet type of 0 means no companion sprite; otherwise one is built, given
						// the status, flagged and placed 20 below the user in y.
						if (petType != 0)
						{
							pet.setSprite(PetFactory.create(pet, petType));
							pet.setPetStatus(petStatus);
							pet.getSprite().setFlag(true);
							pet.getSprite().setPosition(pet.getX(), pet.getY() + 20);
						}
						int[] missingItems;
						// Item images the local database lacks are requested from the server for
						// this user.
						if ((missingItems = ItemDatabase.get("Item").findMissing(pet.getItemIds())) != null)
						{
							Network.getInstance();
							Network.requestItemImages(userId, missingItems);
						}
						Log.print("old user: " + name);
					}
				}
				return;
			}
			case 2:
			{
				int mapId = Dispatcher.readInt(message);
				boolean visible = Dispatcher.readBoolean(message);
				String name = Dispatcher.readString(message);
				int userId = Dispatcher.readInt(message);
				int posX = Dispatcher.readInt(message);
				int posY = Dispatcher.readInt(message);
				byte playerClass = message.getStream().readByte();
				byte race = message.getStream().readByte();
				int hairId = Dispatcher.readInt(message);
				int hpTarget = Dispatcher.readInt(message);
				int stamina = Dispatcher.readInt(message);
				int strength = Dispatcher.readInt(message);
				int agility = Dispatcher.readInt(message);
				int intelligence = Dispatcher.readInt(message);
				int vitality = Dispatcher.readInt(message);
				int luck = Dispatcher.readInt(message);
				int weaponId = Dispatcher.readInt(message);
				int health = Dispatcher.readInt(message);
				byte petType = message.getStream().readByte();
				int petStatus = Dispatcher.readInt(message);
				Log.print("case 2 Pet status:" + petStatus);
				// Mode 2 adds the user only when the map id matches the current dungeon; otherwise
				// the record is read and dropped.
				if (GameScreen2.dungeonId == mapId)
				{
					Log.print("new user: " + name);
					Pet pet = PetManager.getInstance().addPet(visible, name, userId, posX, posY, playerClass, agility, strength,
							hpTarget, hairId, stamina, race, intelligence, vitality, luck);
					pet.setHealth(health);
					pet.setWeaponId(weaponId);
					int[] missingItems;
					if ((missingItems = ItemDatabase.get("Item").findMissing(pet.getItemIds())) != null)
					{
						Network.getInstance();
						Network.requestItemImages(userId, missingItems);
					}
					if (petType != 0)
					{
						pet.setSprite(PetFactory.create(pet, petType));
						pet.setPetStatus(petStatus);
						pet.getSprite().setFlag(true);
						pet.getSprite().setPosition(pet.getX(), pet.getY() + 20);
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A leading 0 means the profile could not be fetched and shows text 281. Otherwise fixed
	 * fields are followed by a counted item list held in parallel arrays, one index per item.
	 */
	private static void readPlayerProfile(Message message)
	{
		if (Dispatcher.readInt(message) == 0)
		{
			GameScreen2.instance.showMessage(Strings.get(281), false);
			return;
		}
		String name = Dispatcher.readString(message);
		int userId = Dispatcher.readInt(message);
		int level = Dispatcher.readInt(message);
		int experience = Dispatcher.readInt(message);
		int gold = Dispatcher.readInt(message);
		byte playerClass = message.getStream().readByte();
		byte race = message.getStream().readByte();
		int hairId = Dispatcher.readInt(message);
		int hpTarget = Dispatcher.readInt(message);
		int stamina = Dispatcher.readInt(message);
		int strength = Dispatcher.readInt(message);
		int agility = Dispatcher.readInt(message);
		int intelligence = Dispatcher.readInt(message);
		int vitality = Dispatcher.readInt(message);
		int luck = Dispatcher.readInt(message);
		byte skinColor = message.getStream().readByte();
		byte faceType = message.getStream().readByte();
		byte hairColor = message.getStream().readByte();
		byte petType = message.getStream().readByte();
		int health = Dispatcher.readInt(message);
		int maxHealth = Dispatcher.readInt(message);
		byte badge = message.getStream().readByte();
		int energy = Dispatcher.readInt(message);
		int itemCount;
		// The item count sizes all ten arrays at once; every record is then read across them at
		// the same index.
		int[] itemIds = new int[itemCount = Dispatcher.readInt(message)];
		int[] ownerIds = new int[itemCount];
		String[] itemNames = new String[itemCount];
		int[] itemTypes = new int[itemCount];
		int[] itemCounts = new int[itemCount];
		DateValue[] createdDates = new DateValue[itemCount];
		DateValue[] expiryDates = new DateValue[itemCount];
		int[] itemPrices = new int[itemCount];
		int[] itemLevels = new int[itemCount];
		int[] itemStates = new int[itemCount];
		for (int i = 0; i < itemCount; i++)
		{
			itemIds[i] = Dispatcher.readInt(message);
			ownerIds[i] = Dispatcher.readInt(message);
			itemNames[i] = Dispatcher.readString(message);
			itemTypes[i] = Dispatcher.readInt(message);
			itemCounts[i] = Dispatcher.readInt(message);
			createdDates[i] = Dispatcher.readDate(message);
			expiryDates[i] = Dispatcher.readDate(message);
			itemPrices[i] = Dispatcher.readInt(message);
			itemLevels[i] = Dispatcher.readInt(message);
			itemStates[i] = Dispatcher.readInt(message);
		}
		GameScreen2.instance.openPlayerPanel(name, userId, level, experience, gold, playerClass, race, hairId, hpTarget,
				stamina, strength, agility, intelligence, vitality, luck, skinColor, faceType, hairColor, maxHealth, badge,
				petType, health, energy, itemCount, ownerIds, itemNames, itemTypes, itemCounts, expiryDates, itemPrices,
				itemLevels, itemStates);
	}

	/**
	 * Same layout as another player's profile but without the leading status and name, with one
	 * byte and one int skipped. The name passed on is this client's GameScreen2.playerName.
	 */
	private static void readOwnProfile(Message message)
	{
		int userId = Dispatcher.readInt(message);
		int level = Dispatcher.readInt(message);
		int experience = Dispatcher.readInt(message);
		int gold = Dispatcher.readInt(message);
		byte playerClass = message.getStream().readByte();
		byte race = message.getStream().readByte();
		int hairId = Dispatcher.readInt(message);
		int hpTarget = Dispatcher.readInt(message);
		int stamina = Dispatcher.readInt(message);
		int strength = Dispatcher.readInt(message);
		int agility = Dispatcher.readInt(message);
		int intelligence = Dispatcher.readInt(message);
		int vitality = Dispatcher.readInt(message);
		int luck = Dispatcher.readInt(message);
		byte skinColor = message.getStream().readByte();
		message.getStream().readByte();
		byte hairColor = message.getStream().readByte();
		byte petType = message.getStream().readByte();
		int health = Dispatcher.readInt(message);
		int maxHealth = Dispatcher.readInt(message);
		byte badge = message.getStream().readByte();
		Dispatcher.readInt(message);
		int itemCount;
		int[] itemIds = new int[itemCount = Dispatcher.readInt(message)];
		int[] ownerIds = new int[itemCount];
		String[] itemNames = new String[itemCount];
		int[] itemTypes = new int[itemCount];
		int[] itemCounts = new int[itemCount];
		DateValue[] createdDates = new DateValue[itemCount];
		DateValue[] expiryDates = new DateValue[itemCount];
		int[] itemPrices = new int[itemCount];
		int[] itemLevels = new int[itemCount];
		int[] itemStates = new int[itemCount];
		for (int i = 0; i < itemCount; i++)
		{
			itemIds[i] = Dispatcher.readInt(message);
			ownerIds[i] = Dispatcher.readInt(message);
			itemNames[i] = Dispatcher.readString(message);
			itemTypes[i] = Dispatcher.readInt(message);
			itemCounts[i] = Dispatcher.readInt(message);
			createdDates[i] = Dispatcher.readDate(message);
			expiryDates[i] = Dispatcher.readDate(message);
			itemPrices[i] = Dispatcher.readInt(message);
			itemLevels[i] = Dispatcher.readInt(message);
			itemStates[i] = Dispatcher.readInt(message);
		}
		String[][] titles;
		int[] titleValues;
		// A positive flag brings two single-string rows and a counted third row whose strings pair
		// by index with titleValues; otherwise both are empty.
		if (Dispatcher.readInt(message) > 0)
		{
			titles = new String[3][];
			titles[0] = new String[1];
			titles[0][0] = Dispatcher.readString(message);
			titles[1] = new String[1];
			titles[1][0] = Dispatcher.readString(message);
			int titleCount = Dispatcher.readInt(message);
			titles[2] = new String[titleCount];
			titleValues = new int[titleCount];
			for (int i = 0; i < titleCount; i++)
			{
				titles[2][i] = Dispatcher.readString(message);
				titleValues[i] = Dispatcher.readInt(message);
			}
		}
		else
		{
			titles = new String[0][0];
			titleValues = new int[0];
		}
		GameScreen2.instance.openPlayerPanel(GameScreen2.playerName, userId, level, experience, gold, playerClass, race, hairId,
				hpTarget, stamina, strength, agility, intelligence, vitality, luck, skinColor, hairColor, maxHealth, badge,
				petType, health, ownerIds, itemNames, itemTypes, itemCounts, expiryDates, itemPrices, itemLevels, itemStates,
				titles, titleValues);
	}

	/**
	 * A shop id, then a counted list of items whose fields each go into their own parallel array
	 * at the same index before the whole set is handed to ItemListPanel.
	 */
	private static void readShopItems(Message message)
	{
		int shopId = Dispatcher.readInt(message);
		int count;
		int[] itemIds = new int[count = Dispatcher.readInt(message)];
		int[] categories = new int[count];
		String[] names = new String[count];
		int[] goldPrices = new int[count];
		int[] coinPrices = new int[count];
		int[] levels = new int[count];
		int[] durations = new int[count];
		int[] quantities = new int[count];
		int[] discounts = new int[count];
		String[] expiryTexts = new String[count];
		String[] descriptions = new String[count];
		int[] strengthBonus = new int[count];
		int[] agilityBonus = new int[count];
		int[] intelligenceBonus = new int[count];
		int[] vitalityBonus = new int[count];
		int[] luckBonus = new int[count];
		byte[] genders = new byte[count];
		int[] iconIds = new int[count];
		for (int i = 0; i < count; i++)
		{
			itemIds[i] = Dispatcher.readInt(message);
			categories[i] = Dispatcher.readInt(message);
			names[i] = Dispatcher.readString(message);
			goldPrices[i] = Dispatcher.readInt(message);
			coinPrices[i] = Dispatcher.readInt(message);
			levels[i] = Dispatcher.readInt(message);
			durations[i] = Dispatcher.readInt(message);
			quantities[i] = Dispatcher.readInt(message);
			discounts[i] = Dispatcher.readInt(message);
			DateValue expiry;
			// An expiry day above 0 becomes day, month and year joined with slashes; a day of 0 or
			// less leaves null for that item.
			if ((expiry = Dispatcher.readDate(message)).getDay() > 0)
			{
				expiryTexts[i] = expiry.getDay() + "/" + expiry.getMonth() + "/" + expiry.getYear();
			}
			else
			{
				expiryTexts[i] = null;
			}
			descriptions[i] = Dispatcher.readString(message);
			strengthBonus[i] = Dispatcher.readInt(message);
			agilityBonus[i] = Dispatcher.readInt(message);
			intelligenceBonus[i] = Dispatcher.readInt(message);
			vitalityBonus[i] = Dispatcher.readInt(message);
			luckBonus[i] = Dispatcher.readInt(message);
			genders[i] = message.getStream().readByte();
			iconIds[i] = Dispatcher.readInt(message);
			Log.print("shop item id: " + itemIds[i]);
		}
		ItemListPanel.showShop(shopId, itemIds, categories, names, goldPrices, coinPrices, levels, durations,
				quantities, discounts, expiryTexts, descriptions, strengthBonus, agilityBonus, intelligenceBonus,
				vitalityBonus, luckBonus, iconIds);
	}

	/**
	 * Each record is an item id and a flag, with image bytes only when the flag is nonzero; those
	 * bytes are stored under the id. Every id in the message is then passed to requestItems,
	 * whether or not it had data.
	 */
	private static void readItemImages(Message message)
	{
		int count;
		int[] itemIds = new int[count = Dispatcher.readInt(message)];
		for (int i = 0; i < count; i++)
		{
			itemIds[i] = Dispatcher.readInt(message);
			if (Dispatcher.readInt(message) != 0)
			{
				byte[] data = Dispatcher.readBytes(message);
				ItemDatabase.get("Item").store(itemIds[i], data);
			}
		}
		Network.getInstance();
		Network.requestItems(itemIds);
	}

	/**
	 * Finds whose items these are, defaulting to this client's player, then stores each image and
	 * sets it on the owner's matching slot.
	 */
	private static void readItemBitmaps(Message message)
	{
		int userId = Dispatcher.readInt(message);
		int count = Dispatcher.readInt(message);
		Pet pet = GameScreen2.player;
		// On screen 23 another user is searched in Game.players while viewing, in Game.seats for
		// modes 33, 37 and 39, or in Game.seatList for 333; with no match the images go to this
		// client's player. On other screens PetManager is searched and a miss yields null.
		if (Core.App.manager.getScreenId() == 23)
		{
			if (userId != GameScreen2.userId)
			{
				if (GameScreen.isViewing())
				{
					for (int i = 0; i < Game.players.length; i++)
					{
						if (Game.players[i].id == userId)
						{
							pet = Game.players[i];
						}
					}
				}
				else
				{
					if (GameScreen.gameMode == 33 || GameScreen.gameMode == 37 || GameScreen.gameMode == 39)
					{
						for (int i = 0; i < GameScreen.playerCount; i++)
						{
							if (Game.seats[i].pet.id == userId)
							{
								pet = Game.seats[i].pet;
							}
						}
					}
					if (GameScreen.gameMode == 333)
					{
						for (int i = 0; i < Game.seatList.size(); i++)
						{
							if (Game.seatList.get(i).getPet().id == userId)
							{
								pet = Game.seatList.get(i).getPet();
							}
						}
					}
				}
			}
		}
		else if (userId != GameScreen2.userId)
		{
			pet = PetManager.getInstance().findPetById(userId);
		}
		// A null owner returns before any item record is read.
		if (pet == null)
		{
			return;
		}
		int[] itemIds = new int[count];
		for (int i = 0; i < count; i++)
		{
			itemIds[i] = Dispatcher.readInt(message);
			if (Dispatcher.readInt(message) != 0)
			{
				byte[] data = Dispatcher.readBytes(message);
				ItemDatabase.get("Item").store(itemIds[i], data);
				// createImage decodes the bytes; bad data throws, ending the loop with earlier
				// items already stored and set, and apply catches the exception.
				Image image = Image.createImage(data, 0, data.length);
				pet.setItemImage(pet.getItemSlot(itemIds[i]), image);
			}
		}
	}

	/**
	 * A result of 0 or below shows a fixed failure message. A positive result carries a map id,
	 * pet id and status.
	 */
	private static void readPetToggle(Message message)
	{
		byte result;
		if ((result = message.getStream().readByte()) <= 0)
		{
			GameScreen2.instance.showTimedMessageOptions("\u1ea8n,hi\u1ec7n th\u00fa nu\u00f4i |kh\u00f4ng th\u00e0nh c\u00f4ng", 3000, false, false);
		}
		if (result > 0)
		{
			int mapId = Dispatcher.readInt(message);
			int petId = Dispatcher.readInt(message);
			int status = Dispatcher.readInt(message);
			// For the current map the pet's status is set through PetManager; map -1 means this
			// client's own pet, updating player, static field and player info together; any other
			// map is ignored.
			if (GameScreen2.dungeonId != mapId)
			{
				if (mapId == -1)
				{
					GameScreen2.player.setPetStatus(status);
					GameScreen2.petStatus = status;
					GameScreen2.instance.getPlayerInfo().updatePetStatus(status);
				}
				return;
			}
			if (GameScreen2.player != null)
			{
				PetManager.getInstance().setPetStatus(petId, status);
			}
		}
	}

	/**
	 * waitingGift is cleared first so it drops even when no reward arrives; a count of 0 or less
	 * shows a fixed message and stops.
	 */
	private static void readRewardResult(Message message)
	{
		GameScreen2.waitingGift = false;
		int count;
		if ((count = Dispatcher.readInt(message)) <= 0)
		{
			GameScreen2.instance.showMessageOptions("B\u1ea1n kh\u00f4ng c\u00f3 qu\u00e0", false, false);
			return;
		}
		// Each reward is a name and an int joined as 'name  amount|'; two rewards give 'A  3|B
		// 10|'. After showing them, giftOpened resets and the gift list is requested again.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < count; i++)
		{
			buffer.append(Dispatcher.readString(message)).append("  ");
			buffer.append(Dispatcher.readInt(message)).append("|");
		}
		String hint = "B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c|" + buffer.toString();
		GameScreen2.instance.showMessageOptions(hint, false, false);
		GameScreen2.giftOpened = false;
		Network.getInstance();
		Network.requestGifts();
	}

	private static void readMessageList(Message message)
	{
		Log.print(".............................doResponseGetMessageList ................");
		int count;
		// Only -1 means failure; any other count reads records. On the wire the message id and
		// type come before the date.
		if ((count = Dispatcher.readInt(message)) == -1)
		{
			GameScreen2.instance.showMessage(Strings.get(281), false);
			return;
		}
		int[] senderIds = new int[count];
		String[] senderNames = new String[count];
		int[] receiverIds = new int[count];
		String[] receiverNames = new String[count];
		DateValue[] dates = new DateValue[count];
		int[] messageIds = new int[count];
		int[] types = new int[count];
		for (int i = 0; i < count; i++)
		{
			senderIds[i] = Dispatcher.readInt(message);
			senderNames[i] = Dispatcher.readString(message);
			receiverIds[i] = Dispatcher.readInt(message);
			receiverNames[i] = Dispatcher.readString(message);
			messageIds[i] = Dispatcher.readInt(message);
			types[i] = Dispatcher.readInt(message);
			dates[i] = Dispatcher.readDate(message);
		}
		GameScreen2.instance.openShopList(senderIds, senderNames, receiverIds, receiverNames, types, dates);
	}

	/**
	 * Page and total come before the id list and are passed on so the teleport menu can show
	 * paging.
	 */
	private static void readPlayerList(Message message)
	{
		int page = Dispatcher.readInt(message);
		int total = Dispatcher.readInt(message);
		int count;
		int[] ids = new int[count = Dispatcher.readInt(message)];
		for (int i = 0; i < count; i++)
		{
			ids[i] = Dispatcher.readInt(message);
		}
		GameScreen2.instance.openTeleportMenu(ids, page, total);
	}

	/**
	 * A counted list of rooms, each a code string and three ints, turned into parallel arrays for
	 * the room list view.
	 */
	private static void readRoomCodes(Message message)
	{
		int count;
		int[] roomNumbers = new int[count = Dispatcher.readInt(message)];
		int[] roomTypes = new int[count];
		int[] playerCounts = new int[count];
		int[] bets = new int[count];
		for (int i = 0; i < count; i++)
		{
			String roomCode = Dispatcher.readString(message);
			// The first two characters of the code are dropped and the rest parsed in base 10:
			// 'AB12' gives 12. A non-numeric tail throws, which apply catches.
			roomNumbers[i] = Integer.parseInt(roomCode.substring(2), 10);
			roomTypes[i] = Dispatcher.readInt(message);
			playerCounts[i] = Dispatcher.readInt(message);
			bets[i] = Dispatcher.readInt(message);
			Log.print("roomCode: " + roomCode);
			Log.print("roomType: " + roomTypes[i]);
		}
		Network.getInstance();
		Network.showRooms(roomNumbers, roomTypes, playerCounts, bets);
	}

	/**
	 * A counted list of tables: name, player count, a long bet and a state, kept in parallel
	 * arrays at the same index.
	 */
	private static void readTableList(Message message)
	{
		int count;
		String[] names = new String[count = Dispatcher.readInt(message)];
		int[] playerCounts = new int[count];
		long[] bets = new long[count];
		int[] states = new int[count];
		for (int i = 0; i < count; i++)
		{
			names[i] = Dispatcher.readString(message);
			playerCounts[i] = Dispatcher.readInt(message);
			bets[i] = Dispatcher.readLong(message);
			states[i] = Dispatcher.readInt(message);
		}
		Network.getInstance().showTables(names, playerCounts, bets, states);
	}

	/**
	 * gameMode is set from the sub type before anything else, since removeSeat and readItemBitmaps
	 * test it.
	 */
	private static void readTableJoin(Message message)
	{
		GameScreen.gameMode = lastMessageType;
		LoadingState.close();
		// If no game is running and the screen id is not 23, the client leaves its map, clears the
		// scene and navigates to screen 23 before reading the table.
		if (!GameScreen.running && Core.App.manager.getScreenId() != 23)
		{
			Network.getInstance();
			Network.leaveMap(GameScreen2.dungeonId);
			GameScreen2.clearScene();
			Core.App.manager.navigate((short) 23, false);
		}
		byte mode = message.getStream().readByte();
		String roomCode = Dispatcher.readString(message);
		long bet = Dispatcher.readLong(message);
		int count;
		String[] names = new String[count = Dispatcher.readInt(message)];
		long[] money = new long[count];
		int[] ids = new int[count];
		int[] levels = new int[count];
		int[] exps = new int[count];
		boolean[] readyFlags = new boolean[count];
		int[] avatars = new int[count];
		int[] spawnXs = new int[count];
		int[] hpTargets = new int[count];
		int[] agilities = new int[count];
		int[] strengths = new int[count];
		int[] staminas = new int[count];
		int[] intelligences = new int[count];
		int[] vitalities = new int[count];
		int[] lucks = new int[count];
		byte[] classes = new byte[count];
		byte[] races = new byte[count];
		// On the wire the order is mode byte, room code, bet, player count, then this playing
		// flag, and only after that the player records.
		Flags.playing = Dispatcher.readBoolean(message);
		GameScreen.roomKey = roomCode;
		GameScreen.playerCount = count;
		GameScreen.tableBet = bet;
		try
		{
			// The code is read as two prefix characters, a four digit table number at indexes 2 to
			// 5, and a numeric tail from 6: 'AB0012345' sets tableNumber to 12. A short or
			// non-numeric code leaves tableNumber unchanged, since the exception is swallowed.
			Integer.parseInt(roomCode.substring(6), 10);
			GameScreen.tableNumber = Integer.parseInt(roomCode.substring(2, 6), 10);
		}
		catch (Exception ex)
		{
		}
		// Only mode 1 carries player records; other modes go straight to openTable with the arrays
		// left unfilled.
		if (mode == 1)
		{
			for (int i = 0; i < count; i++)
			{
				names[i] = Dispatcher.readString(message);
				// When the last name read equals the first entry of playerList, that list is
				// cleared.
				if (i == count - 1 && !GameScreen.playerList.isEmpty()
						&& names[i].equals(GameScreen.playerList.firstElement()))
				{
					GameScreen.playerList.removeAllElements();
				}
				money[i] = Dispatcher.readLong(message);
				ids[i] = Dispatcher.readInt(message);
				levels[i] = Dispatcher.readInt(message);
				exps[i] = Dispatcher.readInt(message);
				readyFlags[i] = Dispatcher.readBoolean(message);
				avatars[i] = Dispatcher.readInt(message);
				classes[i] = message.getStream().readByte();
				races[i] = message.getStream().readByte();
				spawnXs[i] = Dispatcher.readInt(message);
				hpTargets[i] = Dispatcher.readInt(message);
				staminas[i] = Dispatcher.readInt(message);
				strengths[i] = Dispatcher.readInt(message);
				agilities[i] = Dispatcher.readInt(message);
				intelligences[i] = Dispatcher.readInt(message);
				vitalities[i] = Dispatcher.readInt(message);
				lucks[i] = Dispatcher.readInt(message);
			}
			// Each array replaces Game's matching per-player array as a whole, indexed by the
			// order the players arrived in.
			Game.playerNames = names;
			Game.playerMoney = money;
			Game.playerIds = ids;
			Game.playerLevels = levels;
			Game.playerExps = exps;
			Game.playerReady = readyFlags;
			Game.playerAvatars = avatars;
			Game.playerClasses = classes;
			Game.playerRaces = races;
			Game.playerSpawnX = spawnXs;
			Game.playerHpTarget = hpTargets;
			Game.playerStamina = staminas;
			Game.playerStrength = strengths;
			Game.playerAgility = agilities;
			Game.playerIntelligence = intelligences;
			Game.playerVitality = vitalities;
			Game.playerLuck = lucks;
			// The table option int follows the records; for 333 the dealer name and a card setup
			// follow it.
			GameScreen.tableOption = Dispatcher.readInt(message);
			if (lastMessageType == 333)
			{
				GameScreen.dealer = Dispatcher.readString(message);
				Game.initCards();
			}
			// An optional trailing block, read only while data remains: per player a byte count
			// and that many ints.
			if (message.hasMore())
			{
				int[][] extraValues = new int[count][];
				for (int i = 0; i < count; i++)
				{
					byte extraCount = message.getStream().readByte();
					extraValues[i] = new int[extraCount];
					for (int j = 0; j < extraCount; j++)
					{
						extraValues[i][j] = Dispatcher.readInt(message);
					}
				}
			}
		}
		Network.getInstance();
		Network.openTable(mode, lastMessageType);
	}

	/**
	 * Removes a named player from the seats of the current game mode; a null name, an unknown name
	 * or any other mode changes nothing.
	 */
	private static void removeSeat(String name)
	{
		if (name == null)
		{
			return;
		}
		if (GameScreen.gameMode != 33 && GameScreen.gameMode != 37 && GameScreen.gameMode != 39)
		{
			if (GameScreen.gameMode == 333)
			{
				for (int i = 0; i < Game.seatList.size(); i++)
				{
					if (Game.seatList.get(i).name.equals(name))
					{
						Game.seatList.remove(i);
						Game.removePlayer(name);
						GameScreen.playerCount--;
						return;
					}
				}
			}
			return;
		}
		int i;
		// The empty loop leaves i at the matching seat, or at playerCount when no seat has that
		// name.
		for (i = 0; i < GameScreen.playerCount && !name.equals(Game.seats[i].name); i++)
		{
		}
		if (i == GameScreen.playerCount)
		{
			return;
		}
		// Later seats shift down one place and get their new index, then the last slot becomes
		// null and playerCount drops by one. Seats A, B, C, D less B become A, C, D, null, with C
		// at index 1 and D at 2.
		for (int j = i; j < GameScreen.playerCount - 1; j++)
		{
			Game.seats[j] = Game.seats[j + 1];
			Game.seats[j].setIndex(j);
		}
		Game.seats[GameScreen.playerCount - 1] = null;
		Game.removePlayer(name);
		GameScreen.playerCount--;
	}

	/**
	 * For 333 a leading false is a refusal carrying a hint. Otherwise an int and a string are
	 * skipped, and the playing flag decides between starting play and an updated ready list.
	 */
	private static void readReady(Message message)
	{
		if (lastMessageType == 333 && !Dispatcher.readBoolean(message))
		{
			String hint = Dispatcher.readString(message);
			GameScreen.instance.showAlert(hint, false, true);
			return;
		}
		Dispatcher.readInt(message);
		Dispatcher.readString(message);
		if (Flags.playing = Dispatcher.readBoolean(message))
		{
			if (lastMessageType == 33 || lastMessageType == 39)
			{
				Dispatcher.readString(message);
				Dispatcher.readInt(message);
				// turnStart is set 210000 ms before now, so elapsed time measured from it starts
				// at 210 seconds.
				CardGame.turnStart = System.currentTimeMillis() - 210000L;
				GameScreen.ready = false;
				GameScreen.readyPlayers.removeAllElements();
				if (Game.countdownTimer != null)
				{
					Game.countdownTimer.cancel();
				}
				if (Game.turnTimer != null)
				{
					Game.turnTimer.running = false;
				}
			}
			// For 37 the name of the player moving first is read and becomes the notice text
			// before the turn starts.
			if (lastMessageType == 37)
			{
				String firstTurn = Dispatcher.readString(message);
				Dispatcher.readInt(message);
				Board.ready = false;
				Board.turnStart = System.currentTimeMillis() - 210000L;
				GameScreen.ready = false;
				GameScreen.readyPlayers.removeAllElements();
				GameScreen.newRound = true;
				GameScreen.noticeText = firstTurn;
				GameScreen.playerList.removeAllElements();
				if (Game.countdownTimer != null)
				{
					Game.countdownTimer.cancel();
				}
				if (Game.turnTimer != null)
				{
					Game.turnTimer.running = false;
				}
				GameScreen.instance.startTurn();
			}
			// For 333 the countdown is cancelled and the turn timer halted before the ready state
			// is cleared.
			if (lastMessageType == 333)
			{
				if (Game.countdownTimer != null)
				{
					Game.countdownTimer.cancel();
				}
				Game.turnTimer.running = false;
				GameScreen.ready = false;
				GameScreen.readyPlayers.removeAllElements();
				return;
			}
		}
		else if (GameScreen.playerCount > 1)
		{
			// With no game playing and more than one player, the message carries the full list of
			// ready names, which replaces the old list.
			int count = Dispatcher.readInt(message);
			GameScreen.readyPlayers.removeAllElements();
			for (int i = 0; i < count; i++)
			{
				String playerName = Dispatcher.readString(message);
				GameScreen.readyPlayers.addElement(playerName);
			}
			// When the list disagrees with GameScreen.ready about this client, the flag is flipped
			// to match and the seat view refreshed; nothing more is read.
			if (GameScreen.readyPlayers.contains(GameScreen2.playerName) != GameScreen.ready)
			{
				GameScreen.ready = !GameScreen.ready;
				Game.seatView.refresh();
				return;
			}
			// When this client is not ready and data remains, an int is skipped, the hint shown,
			// and this client's turn begins with a timer of Game.turnDuration.
			if (!GameScreen.ready && message.hasMore())
			{
				Dispatcher.readInt(message);
				String hint = Dispatcher.readString(message);
				GameScreen.instance.showMessage(hint, false);
				Game.myTurn = true;
				Game.turnTimer.start(Game.turnDuration);
				Game.startTicker();
			}
			else if (Game.myTurn)
			{
				// the list no longer says all the others are ready: the countdown and its box end
				Game.myTurn = false;
				Game.turnTimer.stop();
				if (GameScreen.gameState == 1)
				{
					GameScreen.instance.handleKey(18);
				}
			}
		}
	}

	/**
	 * The ready list is cleared in every case; for 333 a new dealer name follows and becomes the
	 * status line.
	 */
	private void readLeave(Message message)
	{
		Dispatcher.readString(message);
		String playerName = Dispatcher.readString(message);
		boolean success = Dispatcher.readBoolean(message);
		GameScreen.readyPlayers.removeAllElements();
		// The dealer is read before the success branches, since it sits right after the flag on
		// the wire.
		if (lastMessageType == 333)
		{
			GameScreen.dealer = Dispatcher.readString(message);
			Game.seatList.setStatus(null, GameScreen.dealer);
		}
		// On failure the seat is removed, and the table reset only when no round is being played.
		if (!success)
		{
			if (!GameScreen.playerList.isEmpty() && playerName.equals(GameScreen.playerList.firstElement()))
			{
				GameScreen.playerList.removeAllElements();
			}
			removeSeat(playerName);
			if (!Flags.playing)
			{
				GameScreen.instance.resetTable();
			}
		}
		else
		{
			// On success 33, 37 and 39 read the next player and a new-round flag, but only 33 and
			// 39 apply them; the seat is removed afterwards for every sub type.
			if (lastMessageType == 33 || lastMessageType == 37 || lastMessageType == 39)
			{
				String nextPlayer = Dispatcher.readString(message);
				boolean newRound = Dispatcher.readBoolean(message);
				if (lastMessageType == 33 || lastMessageType == 39)
				{
					// If the leaver held the turn, a 20 second timer starts for the next player. A
					// new round clears hasPlayed and marks every seat inactive.
					if (playerName.equals(CardGame.currentPlayer))
					{
						CardGame.getInstance().startTimer(20L, nextPlayer);
					}
					CardGame.currentPlayer = nextPlayer;
					CardGame.newRound = newRound;
					GameScreen.noticeText = nextPlayer;
					if (CardGame.newRound)
					{
						CardGame.hasPlayed = false;
						for (int i = 0; i < GameScreen.playerCount; i++)
						{
							Game.seats[i].setActive(false);
						}
					}
					if (GameScreen2.playerName.equals(nextPlayer))
					{
						CardGame.getInstance().showNotice(Strings.get(186));
					}
				}
			}
			removeSeat(playerName);
		}
		Runtime.getRuntime().gc();
	}

	/**
	 * Fixed arrays with room for four players hold names and amounts for 33, 39 and 37; the 333
	 * branch sizes its own arrays from the count.
	 */
	private static void readRoundResult(Message message)
	{
		String[] names = new String[4];
		long[] moneyChanges = new long[4];
		long[] balances = new long[4];
		String[] seatedNames = new String[4];
		Dispatcher.readInt(message);
		Dispatcher.readString(message);
		// For 33 and 39 each player record is name, money change, balance, combo bytes, cards left
		// and the remaining cards, followed by the seated names.
		if (lastMessageType == 33 || lastMessageType == 39)
		{
			int winner = Dispatcher.readInt(message);
			int count;
			int[] cardsLeft = new int[count = Dispatcher.readInt(message)];
			byte[][] remainingCards = new byte[count][];
			byte[][] comboCounts = new byte[count][6];
			for (int i = 0; i < count; i++)
			{
				names[i] = Dispatcher.readString(message);
				moneyChanges[i] = Dispatcher.readLong(message);
				balances[i] = Dispatcher.readLong(message);
				comboCounts[i] = Dispatcher.readBytes(message);
				cardsLeft[i] = Dispatcher.readInt(message);
				remainingCards[i] = Dispatcher.readBytes(message);
			}
			int seatedCount = Dispatcher.readInt(message);
			for (int i = 0; i < seatedCount; i++)
			{
				seatedNames[i] = Dispatcher.readString(message);
			}
			// Results are applied only while newRound is set, and the flag is cleared so a second
			// result for the same round is not applied.
			if (GameScreen.newRound)
			{
				GameScreen.newRound = false;
				GameScreen.applyRoundResults(winner, count, names, moneyChanges, balances, comboCounts, cardsLeft, remainingCards,
						seatedCount, seatedNames);
			}
			// With exactly two entries in playerList, the second one is dropped.
			if (GameScreen.playerList.size() == 2)
			{
				GameScreen.playerList.removeElementAt(1);
			}
			Flags.playing = false;
			GameScreen.ready = false;
			GameScreen.historyList.removeAllElements();
			Game.seatView.refresh();
		}
		// For 37 each player record is only name, change and balance, again followed by the seated
		// names.
		if (lastMessageType == 37)
		{
			int count = Dispatcher.readInt(message);
			for (int i = 0; i < count; i++)
			{
				names[i] = Dispatcher.readString(message);
				moneyChanges[i] = Dispatcher.readLong(message);
				balances[i] = Dispatcher.readLong(message);
			}
			int seatedCount = Dispatcher.readInt(message);
			for (int i = 0; i < seatedCount; i++)
			{
				seatedNames[i] = Dispatcher.readString(message);
			}
			if (GameScreen.newRound)
			{
				GameScreen.newRound = false;
				Board.getInstance().onRoundEnd(count, names, moneyChanges, balances, seatedCount, seatedNames);
			}
			if (GameScreen.playerList.size() == 2)
			{
				GameScreen.playerList.removeElementAt(1);
			}
			Flags.playing = false;
			GameScreen.ready = false;
		}
		// For 333 each record holds name, change, balance, cards, points, two bet amounts and a
		// total, then counted notes and the host name.
		if (lastMessageType == 333)
		{
			Flags.playing = false;
			GameScreen.ready = false;
			int count;
			String[] playerNames = new String[count = Dispatcher.readInt(message)];
			long[] playerChanges = new long[count];
			long[] playerBalances = new long[count];
			long[] sideBets = new long[count];
			long[] challengeBets = new long[count];
			long[] totals = new long[count];
			byte[][] cards = new byte[count][];
			long[] points = new long[count];
			for (int i = 0; i < count; i++)
			{
				playerNames[i] = Dispatcher.readString(message);
				playerChanges[i] = Dispatcher.readLong(message);
				playerBalances[i] = Dispatcher.readLong(message);
				cards[i] = Dispatcher.readBytes(message);
				points[i] = Dispatcher.readLong(message);
				sideBets[i] = Dispatcher.readLong(message);
				challengeBets[i] = Dispatcher.readLong(message);
				totals[i] = Dispatcher.readLong(message);
			}
			int noteCount;
			String[] resultNotes = new String[noteCount = Dispatcher.readInt(message)];
			for (int i = 0; i < noteCount; i++)
			{
				resultNotes[i] = Dispatcher.readString(message);
			}
			// The host is set on the seat list before the result is shown.
			String host = Dispatcher.readString(message);
			Game.seatList.setHost(host);
			ThreeCardGame.getInstance().showResult(count, playerNames, playerChanges, playerBalances, cards, points, sideBets,
					challengeBets, totals, noteCount, resultNotes);
		}
		// An optional trailing block: a true flag is followed by a string, an int and a string,
		// which are consumed.
		if (message.hasMore() && Dispatcher.readBoolean(message))
		{
			Dispatcher.readString(message);
			Dispatcher.readInt(message);
			Dispatcher.readString(message);
		}
	}

	/**
	 * Restores a table after rejoining; the layout depends on the sub type.
	 */
	private static void readTableState(Message message)
	{
		// The room code and name are read inside the condition, so for 37 or 333 neither is read.
		// For 33 or 39 with a room mismatch, the name is not read and the rest of this branch is
		// skipped.
		if ((ClientHandler.lastMessageType == 33 || ClientHandler.lastMessageType == 39)
				&& Dispatcher.readString(message).equals(GameScreen.roomKey)
				&& Dispatcher.readString(message).equals(GameScreen2.playerName))
		{
			boolean newRound = Dispatcher.readBoolean(message);
			byte cardCount;
			byte[] cards = new byte[cardCount = message.getStream().readByte()];
			for (int i = 0; i < cardCount; i++)
			{
				cards[i] = message.getStream().readByte();
			}
			boolean hasPlayed = Dispatcher.readBoolean(message);
			int seconds = Dispatcher.readInt(message);
			String nextPlayer = Dispatcher.readString(message);
			// One pass flag per seated player, so the count comes from the local playerCount
			// rather than the message.
			boolean[] passed = new boolean[GameScreen.playerCount];
			for (int i = 0; i < GameScreen.playerCount; i++)
			{
				passed[i] = Dispatcher.readBoolean(message);
			}
			Game.setPassed(passed);
			CardGame.getInstance().restore(newRound, hasPlayed, nextPlayer, seconds, cardCount, cards);
		}
		// For 333 exactly three card bytes follow an int and a string.
		if (ClientHandler.lastMessageType == 333)
		{
			Dispatcher.readInt(message);
			Dispatcher.readString(message);
			byte[] cards = new byte[3];
			for (int i = 0; i < 3; i++)
			{
				cards[i] = message.getStream().readByte();
			}
			int elapsed = Dispatcher.readInt(message);
			int total;
			ThreeCardGame.turnSeconds = total = Dispatcher.readInt(message);
			// turnStart is set (total - elapsed) seconds before now: elapsed 5 and total 30 put it
			// 25000 ms back.
			ThreeCardGame.turnStart = System.currentTimeMillis() - (total - elapsed) * 1000;
			String status = Dispatcher.readString(message);
			boolean revealed = Dispatcher.readBoolean(message);
			GameScreen.readyPlayers.removeAllElements();
			// The ready names are present only when the cards are not yet revealed.
			if (!revealed)
			{
				byte readyCount = message.getStream().readByte();
				for (int i = 0; i < readyCount; i++)
				{
					String playerName = Dispatcher.readString(message);
					GameScreen.readyPlayers.addElement(playerName);
				}
			}
			GameScreen.instance.showMessage(Strings.get(227), false);
			ThreeCardGame.getInstance().dealCards(cards);
			ThreeCardGame.getInstance().setRevealed(revealed);
			Game.seatList.setStatus(null, status);
		}
		// For 37 every board cell takes one byte; the cells array length, not the message, sets
		// how many bytes are read.
		if (ClientHandler.lastMessageType == 37)
		{
			for (int i = 0; i < Board.getInstance().cells.length; i++)
			{
				Board.getInstance().cells[i] = message.getStream().readByte();
			}
			Board.turnSeconds = Dispatcher.readInt(message);
			Board.turnStart = System.currentTimeMillis();
			GameScreen.noticeText = Dispatcher.readString(message);
		}
	}

	/**
	 * -1 shows text 233; 0 resets paging and shows an empty list with a fixed message; any
	 * positive count reads that many player records.
	 */
	private static void readPlayerSearch(Message message)
	{
		int count;
		if ((count = Dispatcher.readInt(message)) == -1)
		{
			PlayerSearch.showEmpty(Strings.get(233));
			return;
		}
		if (count == 0)
		{
			PlayerSearch.page = 0;
			PlayerSearch.total = 0;
			PlayerSearch.showEmpty("Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i n\u00e0o");
			return;
		}
		String[] names = new String[count];
		int[] ids = new int[count];
		int[] wins = new int[count];
		int[] losses = new int[count];
		int[] levels = new int[count];
		int[] ranks = new int[count];
		String[] statuses = new String[count];
		int[] spawnXs = new int[count];
		int[] hpTargets = new int[count];
		int[] agilities = new int[count];
		int[] strengths = new int[count];
		int[] staminas = new int[count];
		int[] intelligences = new int[count];
		int[] vitalities = new int[count];
		int[] lucks = new int[count];
		byte[] classes = new byte[count];
		byte[] races = new byte[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = Dispatcher.readInt(message);
			names[i] = Dispatcher.readString(message);
			levels[i] = Dispatcher.readInt(message);
			wins[i] = Dispatcher.readInt(message);
			losses[i] = Dispatcher.readInt(message);
			statuses[i] = Dispatcher.readString(message);
			ranks[i] = Dispatcher.readInt(message);
			classes[i] = message.getStream().readByte();
			races[i] = message.getStream().readByte();
			spawnXs[i] = Dispatcher.readInt(message);
			hpTargets[i] = Dispatcher.readInt(message);
			staminas[i] = Dispatcher.readInt(message);
			strengths[i] = Dispatcher.readInt(message);
			agilities[i] = Dispatcher.readInt(message);
			intelligences[i] = Dispatcher.readInt(message);
			vitalities[i] = Dispatcher.readInt(message);
			lucks[i] = Dispatcher.readInt(message);
		}
		// The total follows the records and is stored for paging before the list is shown.
		PlayerSearch.total = Dispatcher.readInt(message);
		Network.getInstance();
		PlayerSearch.showPlayers(count, ids, names, levels, wins, losses, statuses, spawnXs, hpTargets, agilities, strengths,
				staminas, intelligences, vitalities, lucks, classes, races);
	}

	/**
	 * A count of zero or less passes null ids to openSellList instead of an empty array.
	 */
	private static void readGiftItems(Message message)
	{
		int page = Dispatcher.readInt(message);
		int count;
		int[] ids;
		if ((count = Dispatcher.readInt(message)) > 0)
		{
			ids = new int[count];
			for (int i = 0; i < count; i++)
			{
				ids[i] = Dispatcher.readInt(message);
			}
		}
		else
		{
			ids = null;
		}
		GameScreen2.instance.openSellList(ids, page);
	}

	/**
	 * Exactly six ints follow the id; the array size fixes how many are read.
	 */
	private static void readStats(Message message)
	{
		int id = Dispatcher.readInt(message);
		int[] stats = new int[6];
		for (int i = 0; i < stats.length; i++)
		{
			stats[i] = Dispatcher.readInt(message);
		}
		PlayerSearch.showStats(id, stats);
	}

	/**
	 * -1 and -2 are error codes that show text 329 or 328 and return the screen to state 0; any
	 * other count is a list of ids stored as payouts, followed by pending action 1.
	 */
	private static void readGroupIds(Message message)
	{
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.hidePopup();
		int count;
		if ((count = Dispatcher.readInt(message)) == -1)
		{
			LuckyCycleScreen.getInstance().showMessage(329, false);
			LuckyCycleScreen.getInstance();
			LuckyCycleScreen.setNextState(0);
			return;
		}
		// This check has to come before the allocation, since a negative size would throw.
		if (count == -2)
		{
			LuckyCycleScreen.getInstance().showMessage(328, false);
			LuckyCycleScreen.getInstance();
			LuckyCycleScreen.setNextState(0);
			return;
		}
		int[] ids = new int[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = Dispatcher.readInt(message);
		}
		LuckyCycleScreen.payouts = ids;
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.setPendingAction(1);
	}

	/**
	 * Same list as readGroupIds without the error codes; the payouts are replaced with no state
	 * change.
	 */
	private static void readGroupIdsSilently(Message message)
	{
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.hidePopup();
		int count;
		int[] ids = new int[count = Dispatcher.readInt(message)];
		for (int i = 0; i < count; i++)
		{
			ids[i] = Dispatcher.readInt(message);
		}
		LuckyCycleScreen.payouts = ids;
	}

	/**
	 * A true flag brings a counted list stored as selectedRacers, with the slot narrowed to a
	 * byte, and moves to state 7; false shows text 334.
	 */
	private static void readGroupSelection(Message message)
	{
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.hidePopup();
		int slot = Dispatcher.readInt(message);
		if (Dispatcher.readBoolean(message))
		{
			int count;
			int[] values = new int[count = Dispatcher.readInt(message)];
			for (int i = 0; i < count; i++)
			{
				values[i] = Dispatcher.readInt(message);
			}
			LuckyCycleScreen.defaultPetType = (byte) slot;
			LuckyCycleScreen.selectedRacers = values;
			LuckyCycleScreen.getInstance();
			LuckyCycleScreen.setNextState(7);
			return;
		}
		LuckyCycleScreen.getInstance().showMessage(334, false);
	}

	/**
	 * Each entry is an Object[4] of a name, an Integer, a Long and an Integer, boxed so it can sit
	 * in the Vector.
	 */
	private static void readGroupHistory(Message message)
	{
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.hidePopup();
		int count;
		// A count of 0 returns before resultList is replaced and before the response time is
		// updated.
		if ((count = Dispatcher.readInt(message)) == 0)
		{
			return;
		}
		Vector vector = new Vector<>();
		for (int i = 0; i < count; i++)
		{
			Object[] entry = new Object[4];
			entry[0] = Dispatcher.readString(message);
			entry[1] = new Integer(Dispatcher.readInt(message));
			entry[2] = new Long(Dispatcher.readLong(message));
			entry[3] = new Integer(Dispatcher.readInt(message));
			vector.addElement(entry);
		}
		LuckyCycleScreen.resultList = vector;
		LuckyCycleScreen.requestTime = System.currentTimeMillis() - LuckyCycleScreen.requestTime;
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.onResponseTime(LuckyCycleScreen.requestTime);
	}

	/**
	 * A true flag is followed by a code, a false flag by one new member. The response time is
	 * updated afterwards in both cases.
	 */
	private static void readGroupMembers(Message message)
	{
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.hidePopup();
		if (Dispatcher.readBoolean(message))
		{
			// Code 1 replaces participants with a fresh list whose entries hold a name, an Integer
			// and two Booleans, moves to state 3 and passes the leader flag on. Codes 2 to 6 show
			// texts 339 to 343.
			switch (Dispatcher.readInt(message))
			{
				case 1:
				{
					Vector vector = new Vector<>();
					Dispatcher.readInt(message);
					boolean leader = Dispatcher.readBoolean(message);
					int count = Dispatcher.readInt(message);
					for (int i = 0; i < count; i++)
					{
						Object[] entry = new Object[4];
						entry[0] = Dispatcher.readString(message);
						entry[1] = new Integer(Dispatcher.readInt(message));
						entry[2] = Dispatcher.readBoolean(message) ? Boolean.TRUE : Boolean.FALSE;
						entry[3] = Dispatcher.readBoolean(message) ? Boolean.TRUE : Boolean.FALSE;
						vector.addElement(entry);
					}
					LuckyCycleScreen.participants = vector;
					LuckyCycleScreen.getInstance();
					LuckyCycleScreen.setNextState(3);
					LuckyCycleScreen.getInstance().setRegistered(leader);
					break;
				}
				case 2:
					LuckyCycleScreen.getInstance().showMessage(339, false);
					break;
				case 3:
					LuckyCycleScreen.getInstance().showMessage(340, false);
					break;
				case 4:
					LuckyCycleScreen.getInstance().showMessage(341, false);
					break;
				case 5:
					LuckyCycleScreen.getInstance().showMessage(342, false);
					break;
				case 6:
					LuckyCycleScreen.getInstance().showMessage(343, false);
					break;
				default:
					break;
			}
		}
		else
		{
			// The new member is appended to the existing participants list with both flags false,
			// so that list must already exist.
			String playerName = Dispatcher.readString(message);
			int value = Dispatcher.readInt(message);
			Object[] entry = new Object[4];
			entry[0] = playerName;
			entry[1] = new Integer(value);
			entry[2] = Boolean.FALSE;
			entry[3] = Boolean.FALSE;
			LuckyCycleScreen.participants.addElement(entry);
		}
		LuckyCycleScreen.requestTime = System.currentTimeMillis() - LuckyCycleScreen.requestTime;
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.onResponseTime(LuckyCycleScreen.requestTime);
	}

	/**
	 * Each record is id, name and a long amount, read into parallel arrays for the rankings view.
	 */
	private static void readScores(Message message)
	{
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.hidePopup();
		int count;
		String[] names = new String[count = Dispatcher.readInt(message)];
		int[] ids = new int[count];
		long[] amounts = new long[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = Dispatcher.readInt(message);
			names[i] = Dispatcher.readString(message);
			amounts[i] = Dispatcher.readLong(message);
		}
		LuckyCycleScreen.getInstance().showRankings(ids, names, amounts);
	}

	/**
	 * On false no arrays are read and null ids and amounts are passed on together with the flag.
	 */
	private static void readHistory(Message message)
	{
		LuckyCycleScreen.getInstance();
		LuckyCycleScreen.hidePopup();
		boolean success = Dispatcher.readBoolean(message);
		long[] amounts = null;
		int[] ids = null;
		if (success)
		{
			int count;
			ids = new int[count = Dispatcher.readInt(message)];
			amounts = new long[count];
			for (int i = 0; i < count; i++)
			{
				ids[i] = Dispatcher.readInt(message);
				amounts[i] = Dispatcher.readLong(message);
			}
		}
		LuckyCycleScreen.getInstance().showPayouts(success, ids, amounts);
	}

	/**
	 * Fourteen strings, then a bit mask that enables features one bit each.
	 */
	private static void readSmsConfig(Message message)
	{
		String[] syntaxes = new String[14];
		for (int i = 0; i < syntaxes.length; i++)
		{
			syntaxes[i] = Dispatcher.readString(message);
		}
		int flags;
		// Bits 0 to 5 set canSell, canRepair, canCraft, canTrade, canUpgrade and canDisassemble.
		// Mask 19 (16 + 2 + 1) enables sell, repair and upgrade.
		GameScreen2.canSell = ((flags = Dispatcher.readInt(message)) & 1) == 1;
		GameScreen2.canRepair = (flags & 2) == 2;
		GameScreen2.canCraft = (flags & 4) == 4;
		GameScreen2.canTrade = (flags & 8) == 8;
		GameScreen2.canUpgrade = (flags & 0x10) == 16;
		GameScreen2.canDisassemble = (flags & 0x20) == 32;
		SmsConfig.select("piSMSSyntax");
		SmsConfig.setAll(syntaxes);
	}

	/**
	 * Each record is id, name, score, level and rank; setRanking receives ids, names and scores.
	 */
	private static void readRanking(Message message)
	{
		int count;
		String[] names = new String[count = Dispatcher.readInt(message)];
		int[] ids = new int[count];
		long[] scores = new long[count];
		int[] levels = new int[count];
		int[] ranks = new int[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = Dispatcher.readInt(message);
			names[i] = Dispatcher.readString(message);
			scores[i] = Dispatcher.readLong(message);
			levels[i] = Dispatcher.readInt(message);
			ranks[i] = Dispatcher.readInt(message);
		}
		RankingScreen.getInstance().setRanking(ids, names, scores);
	}

	/**
	 * Each contact record is id, name, level and state, stored in parallel arrays at the same
	 * index.
	 */
	private static void readContacts(Message message)
	{
		int count;
		String[] names = new String[count = Dispatcher.readInt(message)];
		int[] ids = new int[count];
		int[] levels = new int[count];
		int[] states = new int[count];
		for (int i = 0; i < count; i++)
		{
			ids[i] = Dispatcher.readInt(message);
			names[i] = Dispatcher.readString(message);
			levels[i] = Dispatcher.readInt(message);
			states[i] = Dispatcher.readInt(message);
		}
		Contacts.getInstance().setContacts(ids, names, levels, states);
	}

	/**
	 * A leading byte comes first, then count records of name, id, level and score, read in that
	 * order.
	 */
	private static void readRankingHeader(Message message)
	{
		message.getStream().readByte();
		int count;
		String[] names = new String[count = Dispatcher.readInt(message)];
		int[] ids = new int[count];
		int[] levels = new int[count];
		int[] scores = new int[count];
		for (int i = 0; i < count; i++)
		{
			names[i] = Dispatcher.readString(message);
			ids[i] = Dispatcher.readInt(message);
			levels[i] = Dispatcher.readInt(message);
			scores[i] = Dispatcher.readInt(message);
		}
		RankingScreen.getInstance();
	}

	/**
	 * Only a true flag brings a list; each entry is a name and a boxed int.
	 */
	private static void readTopList(Message message)
	{
		if (Dispatcher.readBoolean(message))
		{
			int count = Dispatcher.readInt(message);
			Vector vector = new Vector<>(count);
			for (int i = 0; i < count; i++)
			{
				Object[] entry = new Object[2];
				entry[0] = Dispatcher.readString(message);
				entry[1] = new Integer(Dispatcher.readInt(message));
				vector.addElement(entry);
			}
			GameScreen2.instance.showRankList(vector);
		}
	}

	/**
	 * The title follows the entries on the wire, so it is read after the loop.
	 */
	private static void readTopListWithTitle(Message message)
	{
		int count = Dispatcher.readInt(message);
		Vector vector = new Vector<>(count);
		for (int i = 0; i < count; i++)
		{
			Object[] entry = new Object[2];
			entry[0] = Dispatcher.readString(message);
			entry[1] = new Integer(Dispatcher.readInt(message));
			vector.addElement(entry);
		}
		String title = Dispatcher.readString(message);
		GameScreen2.instance.showResultList(vector, title);
	}

	/**
	 * betType is read before the result, so it is stored even for refusals. Result 0 shows the
	 * server hint, 1 shows a fixed notice, 2 is an incoming invitation.
	 */
	private static void readInvite(Message message)
	{
		GameScreen.betType = message.getStream().readByte();
		byte result;
		if ((result = message.getStream().readByte()) == 0)
		{
			String hint = Dispatcher.readString(message);
			GameScreen.instance.showAlert(hint, false, true);
			return;
		}
		if (result == 1)
		{
			GameScreen.instance.showMessage("\u0110\u00e3 g\u1eedi l\u1eddi m\u1eddi", false);
			return;
		}
		if (result == 2)
		{
			Dispatcher.readInt(message);
			Dispatcher.readString(message);
			GameScreen.opponentName = Dispatcher.readString(message);
			GameScreen.betAmount = Dispatcher.readLong(message);
			GameScreen.playerName = Dispatcher.readString(message);
			// For result 2, betType 1 shows a confirmation with the opponent and amount; any other
			// type shows one naming the opponent and GameScreen.playerName.
			if (GameScreen.betType == 1)
			{
				GameScreen.instance.showBetConfirm(GameScreen.opponentName + " mu\u1ed1n c\u01b0\u1ee3c ri\u00eang v\u1edbi b\u1ea1n "
						+ GameScreen.betAmount + "$", false, true);
				return;
			}
			GameScreen.instance.showBetConfirm(GameScreen.opponentName + " mu\u1ed1n k\u00e9 c\u1eeda v\u1edbi " + GameScreen.playerName,
					false, true);
		}
	}

	/**
	 * Result 0 shows the server hint; result 1 carries the opponent, bet and target, and the
	 * invite kind decides how they are used.
	 */
	private static void readInviteResult(Message message)
	{
		byte inviteKind = message.getStream().readByte();
		byte result;
		if ((result = message.getStream().readByte()) == 0)
		{
			String hint = Dispatcher.readString(message);
			GameScreen.instance.showAlert(hint, false, true);
			return;
		}
		if (result == 1)
		{
			Dispatcher.readInt(message);
			Dispatcher.readString(message);
			String opponent = Dispatcher.readString(message);
			long bet = Dispatcher.readLong(message);
			String target = Dispatcher.readString(message);
			// Kind 1 adds the opponent to challengedPlayers, creating the vector on first use, and
			// shows an alert with the bet.
			if (inviteKind == 1)
			{
				if (ThreeCardGame.challengedPlayers == null)
				{
					ThreeCardGame.challengedPlayers = new Vector<>();
				}
				ThreeCardGame.challengedPlayers.addElement(opponent);
				GameScreen.instance.showAlert("b\u1ea1n \u0111\u00e3 \u0111\u00e1nh bi\u00ean gi\u1edbi v\u1edbi " + opponent
						+ " s\u1ed1 ti\u1ec1n c\u01b0\u1ee3c " + bet + "$", false, true);
				return;
			}
			// For other kinds the table host only gets a notice, while any other player adds the
			// target to sidePlayers, created on first use.
			if (GameScreen2.playerName.equals(Game.seatList.getHost()))
			{
				GameScreen.instance.showAlert(opponent + " \u0111\u00e3 k\u00e9 c\u1eeda v\u1edbi " + target, false, true);
				return;
			}
			if (ThreeCardGame.sidePlayers == null)
			{
				ThreeCardGame.sidePlayers = new Vector<>();
			}
			ThreeCardGame.sidePlayers.addElement(target);
			GameScreen.instance.showAlert(opponent + " \u0111\u00e3 cho b\u1ea1n k\u00e9 c\u1eeda v\u1edbi " + target, false, true);
		}
	}

	/**
	 * Codes 1 to 5 show fixed messages and 6 shows text 383; other codes show nothing.
	 */
	private static void readGiftStatus(Message message)
	{
		switch (Dispatcher.readInt(message))
		{
			case 1:
				GameScreen2.instance.showMessage("Ch\u1ec9 c\u00f3 n\u1eef m\u1edbi \u0111\u01b0\u1ee3c nh\u1eadn qu\u00e0", false);
				return;
			case 2:
				GameScreen2.instance.showMessage("B\u1ea1n \u0111\u00e3 nh\u1eadn qu\u00e0 r\u1ed3i", false);
				return;
			case 3:
				GameScreen2.instance.showMessageOptions(
						"R\u01b0\u01a1ng \u0111\u1ed3 c\u1ee7a b\u1ea1n kh\u00f4ng c\u00f2n \u0111\u1ee7 ch\u1ed7 \u0111\u1ec3 nh\u1eadn qu\u00e0",
						false, true);
				return;
			case 4:
				GameScreen2.instance.showMessage("B\u1ea1n ch\u01b0a c\u00f3 \u0111\u1ee7 10,000 hoa h\u1ed3ng", false);
				return;
			case 5:
				GameScreen2.instance.showMessage(
						"B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c 1 b\u1ed9 \u0111\u1ed3|H\u00e3y ki\u1ec3m tra l\u1ea1i r\u01b0\u01a1ng \u0111\u1ed3",
						false);
				return;
			case 6:
				GameScreen2.instance.showMessage(Strings.get(383), false);
				break;
			default:
				break;
		}
	}

	/**
	 * The same request reaches both players; which side this client is on is decided by comparing
	 * its own name with the sender and receiver names.
	 */
	private static void readFriendRequest(Message message)
	{
		int senderId = Dispatcher.readInt(message);
		String senderName = Dispatcher.readString(message);
		int receiverId = Dispatcher.readInt(message);
		String receiverName = Dispatcher.readString(message);
		String text = Dispatcher.readString(message);
		// As sender, the receiver is added with direction 0; friend info is requested only when
		// needsUpdate says the entry needs it.
		if (GameScreen2.playerName.equals(senderName))
		{
			GameScreen2.friendList.addRequest(receiverId, receiverName, text, 0);
			if (GameScreen2.friendList.needsUpdate(receiverId))
			{
				Network.getInstance();
				Network.requestFriendInfo(receiverId, receiverName);
			}
		}
		// As receiver, the sender is added with direction 1 and hasNewFriend is raised, unless the
		// chat is already open, in which case it is cleared again at once.
		if (GameScreen2.playerName.equals(receiverName))
		{
			GameScreen2.friendList.addRequest(senderId, senderName, text, 1);
			if (GameScreen2.friendList.needsUpdate(senderId))
			{
				Network.getInstance();
				Network.requestFriendInfo(senderId, senderName);
			}
			GameScreen2.hasNewFriend = true;
			if (GameScreen2.instance != null && GameScreen2.instance.isChatOpen())
			{
				GameScreen2.hasNewFriend = false;
			}
		}
	}

	/**
	 * Builds a Pet from the friend's look and adds it to the friend list.
	 */
	private static void readFriendInfo(Message message)
	{
		int id = Dispatcher.readInt(message);
		String name = Dispatcher.readString(message);
		byte playerClass = message.getStream().readByte();
		byte race = message.getStream().readByte();
		int hairId = Dispatcher.readInt(message);
		int hpTarget = Dispatcher.readInt(message);
		int stamina = Dispatcher.readInt(message);
		int strength = Dispatcher.readInt(message);
		int agility = Dispatcher.readInt(message);
		int intelligence = Dispatcher.readInt(message);
		int vitality = Dispatcher.readInt(message);
		int luck = Dispatcher.readInt(message);
		// The constructor takes agility and strength before hpTarget, hairId and stamina, an order
		// that differs from the wire; keep the names matched when changing either side.
		Pet pet = new Pet(name, id, playerClass, agility, strength, hpTarget, hairId, stamina, race, intelligence, vitality,
				luck);
		GameScreen2.friendList.addFriend(pet);
	}

	/**
	 * The single shared handler, created lazily by getInstance.
	 */
	private static ClientHandler instance = null;
	/**
	 * Set only through setHandler.
	 */
	private static Network handler;
	/**
	 * Sub type of the message being handled, set at the start of apply and tested by the table
	 * helpers to choose between the 33, 37, 39 and 333 layouts.
	 */
	public static int lastMessageType;
	/**
	 * First string of an incoming invitation, stored when a screen can show it.
	 */
	public static String pendingName;
}
