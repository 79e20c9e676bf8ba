/*
 * Keeps a single registry of pets, adds and removes their sprites through UiManager, and moves
 * pets toward targets set by moveTo. updatePets steps each pet one axis at a time until it reaches
 * its target, then drops the target. The other methods find pets by id or name and apply changes
 * that arrive as id-based updates, such as messages, mood, stars, mirror, status, trade pairing
 * and animation. Some of these reach into GameScreen2's static player and instance. destroy clears
 * the singleton, so the next getInstance builds a fresh manager.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PetManager
{
  private static PetManager instance = null;
  private Vector pets = new Vector();
  /**
   * Maps each Pet to its pending PetTarget. A pet has at most one target, since a new put replaces
   * the old one.
   */
  private Hashtable targets = new Hashtable();
  /**
   * Mirrors pets.size(). It is updated by add, remove and clear, and it bounds the loops in
   * findPetIndex and updatePets.
   */
  private int petCount = 0;
  /**
   * Scratch fields that updatePets reuses for each pet in turn.
   */
  private Pet currentPet;

  private PetTarget currentTarget;

  private PetManager()
  {
  }

  public static synchronized PetManager getInstance()
  {
    if (instance == null)
      instance = new PetManager();
    return instance;
  }

  /**
   * Each new pet is made visible and registered as a sprite. If it starts on a waypoint, its state
   * is set to 7 straight away.
   */
  public final Pet addPet(boolean active, String name, int id, int x, int y, byte playerClass, int agility, int strength, int level, int hair, int experience, byte race, int intelligence, int vitality, int luck)
  {
    Pet petObject = new Pet(name, id, playerClass, agility, strength, level, hair, experience, race, intelligence, vitality, luck);
    petObject.active = active;
    petObject.setPosition(x, y);
    pets.addElement(petObject);
    petObject.getNameTag().setVisible(true);
    this.petCount = pets.size();
    UiManager.getInstance().addSprite(petObject);
    if (GameScreen2.waypoint.findAt(petObject.getX(), petObject.getY(), 22, 34) != -1)
    	petObject.setState((byte)7);
    return petObject;
  }

  public final int getPetCount()
  {
    if (this.pets != null) {
      return this.pets.size();
    }
    return 0;
  }

  public final boolean isEmpty()
  {
    if ((this.pets == null) || (this.pets.isEmpty()))
      return true;
    return false;
  }

  /**
   * Removes only the first pet whose name matches. An unknown name is logged and nothing changes.
   */
  public final void removePet(String name)
  {
    int i = findPetIndex(name);
    if (i < 0) {
      Log.debug("Khong ton tai user nay");
      return;
    }
    UiManager.getInstance().removeSprite((MapObject)pets.elementAt(i));
    pets.removeElementAt(i);
    this.petCount = pets.size();
  }

  public final void clear()
  {
    if (pets != null)
    {
      for (int i = 0; i < pets.size(); i++) {
        UiManager.getInstance().removeSprite((MapObject)pets.elementAt(i));
      }
      pets.removeAllElements();
      this.petCount = 0;
    }
  }

  /**
   * Returns the index of the first name match, or -1 when no pet matches.
   */
  private int findPetIndex(String name)
  {
    for (int i = 0; i < this.petCount; i++) {
      if (((Pet)this.pets.elementAt(i)).name.equals(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns null for an index outside 0 to size-1 instead of throwing.
   */
  public final Pet getPet(int index)
  {
    if ((pets != null) && (index >= 0) && (index < pets.size())) {
      return (Pet)pets.elementAt(index);
    }
    return null;
  }

  public final Pet findPetById(int id)
  {
    if (pets != null)
      for (int i = 0; i < pets.size(); i++) {
        Pet pet = (Pet)pets.elementAt(i);
        if ((pet != null) && (id == pet.id)) {
          return pet;
        }
      }
    return null;
  }

  public final void updatePets()
  {
    for (int i = 0; i < this.petCount; i++)
    {
        this.currentPet = (Pet)pets.elementAt(i);
        if (this.currentPet != null)
        {
          this.currentTarget = ((PetTarget)targets.get(this.currentPet));
          if (this.currentTarget != null)
          {
            // When a pet reaches its target, the target is removed and the pet stops. continue
            // then skips the waypoint check and update for that pet on this frame.
            if ((this.currentPet.getX() == this.currentTarget.x) && (this.currentPet.getY() == this.currentTarget.y))
            {
              targets.remove(this.currentPet);
              this.currentPet.stopMoving();
              continue;
            }
            else {
              int x = this.currentPet.getX();
              int y = this.currentPet.getY();
              // Only one axis moves per frame, and x is reduced before y. For example, a pet at
              // (5,5) with a target at (20,30) moves right until x matches, then moves down.
              if (x < this.currentTarget.x)
                this.currentPet.moveRight();
              else if (x > this.currentTarget.x)
                this.currentPet.moveLeft();
              else if (y < this.currentTarget.y)
                this.currentPet.moveDown();
              else if (y > this.currentTarget.y) {
                this.currentPet.moveUp();
              }
              // Once the pet is within 4 pixels on an axis, it snaps onto the target there. For
              // example, x=18 with a target of 20 becomes 20, so a step size larger than the gap
              // cannot make it oscillate.
              if (Math.abs(this.currentPet.getX() - this.currentTarget.x) < 4) {
                this.currentPet.setX(this.currentTarget.x);
              }
              if (Math.abs(this.currentPet.getY() - this.currentTarget.y) < 4) {
                this.currentPet.setY(this.currentTarget.y);
              }
            }
          }
          if (GameScreen2.waypoint.findAt(this.currentPet.getX(), this.currentPet.getY(), 22, 34) != -1)
        	  this.currentPet.setState((byte)7);
          this.currentPet.update();
        }
      }
  }

  /**
   * The info panel is shown only when a GameScreen2 instance exists. Otherwise the loop stops
   * after setting the message on the first matching pet.
   */
  public final void setPetMessage(int id, String message)
  {
    Pet pet;
    for (int i = 0; i < pets.size(); i++) {
      pet = getPet(i);
      if ((pet == null) || (pet.id != id))
      {
        continue;
      }
      pet.setMessage(message);
      if (GameScreen2.instance == null)
      {
        break;
      }

      GameScreen2.instance.showInfo(pet.name, message);
      return;
    }
  }

  public final void setPetAction(int id, int mood)
  {
    for (int i = 0; i < pets.size(); i++) {
      Pet pet = getPet(i);
      if ((pet == null) || (pet.id != id))
        continue;
      pet.setMood(mood);
      return;
    }
  }

  /**
   * Sets state 7 and adds 5 stars to the first matching pet, so 3 stars become 8.
   */
  public final void rewardPet(int id)
  {
    for (int i = 0; i < pets.size(); i++) {
      Pet pet = getPet(i);
      if ((pet == null) || (pet.id != id))
        continue;
      pet.setState((byte)7);

      int oldStarCount = pet.getStarCount();
      pet.setStarCount(oldStarCount + 5);
      return;
    }
  }

  public final void setPetMirror(int id, int mirror)
  {
    for (int i = 0; i < pets.size(); i++) {
      if (((Pet)pets.elementAt(i)).id != id)
        continue;
      ((Pet)pets.elementAt(i)).setMirror(mirror);
      Log.debug("User = " + id + " name=" + ((Pet)pets.elementAt(i)).name + " Mirror=" + mirror);
      return;
    }
  }

  /**
   * Sets the destination that updatePets steps the pet toward. Calling it again replaces the
   * previous target.
   */
  public final void moveTo(Pet pet, int x, int y)
  {
    targets.put(pet, new PetTarget(x, y));
  }

  /**
   * The local player's id updates the player, the shared pet status and the info panel, and then
   * returns. A positive status shows the first message, zero or negative the second. Other ids
   * only update the first matching pet.
   */
  public final void setPetStatus(int id, int status)
  {
    boolean bool = true;
    if ((GameScreen2.player != null) && (GameScreen2.player.id == id))
    {
      GameScreen2.player.setPetStatus(status);
      GameScreen2.petStatus = status;
      GameScreen2.instance.getPlayerInfo().setQuantity(status);
      if (status <= 0)
        bool = false;
      if (bool) {
        GameScreen2.instance.showTimedMessage("Hiện vật nuôi thành công.", 2000, false);
      }
      else
      {
        GameScreen2.instance.showTimedMessage("Ẩn vật nuôi thành công.", 2000, false);
      }
      return;
    }

    for (int i = 0; i < pets.size(); i++) {
      Pet pet = getPet(i);
      if (pet.id != id)
        continue;
      pet.setPetStatus(status);
      return;
    }
  }

    /**
     * When id2 is the local player, the index of pet id1 becomes the player's trade partner. If no
     * pet matches, the previous tradePartner value is passed on. For other ids, pair trade mode
     * starts only when both id1 and id2 are found among the pets.
     */
    public final void setPetTarget(int id1, int id2) {
        if (GameScreen2.player != null && id2 == GameScreen2.player.id) {
            for (int i = 0; i < pets.size(); i++) {
                Pet pet = getPet(i);
                if (pet == null) continue;
                if (pet.id == id1) {
                    GameScreen2.player.tradePartner = i;
                    break;
                }
            }
            GameScreen2.setTradeMode(true, GameScreen2.player.tradePartner);
        } else {
            int index1 = -1;
            int index2 = -1;
            for (int i = 0; i < pets.size(); i++) {
                Pet pet = getPet(i);
                if (pet == null) continue;
                if (pet.id == id1) {
                    index1 = i;
                } else if (pet.id == id2) {
                    index2 = i;
                }
            }
            if (index1 != -1 && index2 != -1) {
                Pet pet1 = getPet(index1);
                pet1.inTrade = true;
                pet1.tradePartner = index2;
                GameScreen2.setPairTradeMode(true, index1, index2);
            }
        }
    }

    /**
     * Plays animation 14 on both sides, whether the target is the local player or another pet.
     */
    public final void setPetState(int petId, int targetId) {
        if (GameScreen2.player != null && targetId == GameScreen2.player.id) {
            for (int i = 0; i < pets.size(); i++) {
                Pet pet = getPet(i);
                if (pet == null) continue;
                if (pet.id == petId) {
                    GameScreen2.player.setAnimation(14);
                    pet.setAnimation(14);
                    break;
                }
            }
        } else {
            for (int i = 0; i < pets.size(); i++) {
                Pet pet = getPet(i);
                if (pet == null) continue;
                if (pet.id == petId) {
                    pet.setAnimation(14);
                } else if (pet.id == targetId) {
                    pet.setAnimation(14);
                }
            }
        }
    }
  /**
   * After this call, getInstance creates a new manager. Any reference kept to this one sees null
   * pets and targets.
   */
  public final void destroy()
  {
    if (targets != null) {
      targets = null;
    }
    if (pets != null) {
      pets.removeAllElements();
      pets = null;
    }
    if (instance != null) {
      instance = null;
    }
    System.gc();
  }
}
