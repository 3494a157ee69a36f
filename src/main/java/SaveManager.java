/*
 * Persists player progress to MIDP record stores and restores it: each sync method opens a store,
 * then either serializes static game state from several classes into the shared byte buffer and
 * writes it as record 1, or reads record 1 back into those same statics. The write and read sides
 * walk the same field order byte for byte, so any field added to one must be added at the same
 * position in the other. Integers go through writeInt and readInt as four little-endian bytes at
 * offset fp, which each caller advances itself.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager
{
	/**
	 * Each store handle is reassigned on every open; playerStore is also the handle that the
	 * finally block in syncPlayerRecord closes.
	 */
	public RecordStore playerStore = null, tempStore = null, smsStore = null, spareStore = null;
	/**
	 * Shared scratch area for writeInt and readInt; both sync methods replace it, either with a
	 * fresh 10000-byte array before writing or with the stored record's own array when reading.
	 */
	public byte[] buffer = new byte[10000];
	static boolean initialized = false;
    
	public SaveManager()
	{
	}
    
    /**
     * Reports whether the player store holds any record. Opening with create set to true means a
     * missing store is created empty, so the first call on a new device returns false; any
     * record-store exception also yields false.
     */
    boolean hasPlayerRecord()
    {
        try
        {
            playerStore = RecordStore.openRecordStore("player", true);
            if(playerStore.getNumRecords() == 0)
            {
                playerStore.closeRecordStore();
                return false;
            }
            else
            {
                playerStore.closeRecordStore();
                return true;
            }
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Keeps one byte, MenuScreen2.selectedMode, in record 1 of the sms store: writes it when the
	 * store is empty or overwrite is set, otherwise reads it back. Synchronized, so two callers
	 * cannot interleave the open, write and close.
	 */
	public synchronized void syncSmsRecord(boolean overwrite)
	{
		buffer = new byte[10000];
		int fp = 0;

		try
		{
			smsStore = RecordStore.openRecordStore("sms", true);
			
			if (smsStore.getNumRecords() == 0 || overwrite)
			{

				buffer[fp] = MenuScreen2.selectedMode;
				fp += 1;
				// The first record added to an empty store gets ID 1, which is why later writes
				// and reads address record 1.
				if (smsStore.getNumRecords() == 0)
				{
					smsStore.addRecord(buffer, 0, fp);
				}
				else
				{
					smsStore.setRecord(1, buffer, 0, fp);
				}
			}
			else
			{
				buffer = smsStore.getRecord(1);

				MenuScreen2.selectedMode = buffer[fp];
				fp += 1;
			}

			smsStore.closeRecordStore();
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * With overwrite false and a non-empty store this loads the saved record into the game's
	 * statics; otherwise it saves them. So calling it with false on a fresh store writes the
	 * current in-memory state as the first save instead of loading.
	 */
	public void syncPlayerRecord(boolean overwrite)
	{
		buffer = new byte[10000];
		int fp = 0;

		try
		{
			playerStore = RecordStore.openRecordStore("player", true);
			
			// The fixed part is 13 ints (52 bytes), 8 equipment slots of 15 bytes each (120), one
			// int, 5 bytes, three ints, 7 bytes and the item count int, 204 bytes in all; 15 bytes
			// per bag item follow, so the 10000-byte buffer fits 653 items.
			if (playerStore.getNumRecords() == 0 || overwrite)
			{
				// first save all the normal variables
                writeInt(fp, GameScreen.currentZone);
				fp += 4;
				writeInt(fp, RoleController.originX);
				fp += 4;
				writeInt(fp, RoleController.originY);
				fp += 4;
                
				writeInt(fp, RoleController.gold);
				fp += 4;

				writeInt(fp, RoleController.allStats[11]);
				fp += 4;
				writeInt(fp, CharacterData.questStage);
				fp += 4;
				writeInt(fp, CharacterData.questIndex);
				fp += 4;

				writeInt(fp, RoleController.allStats[17]);
				fp += 4;
				writeInt(fp, RoleController.allStats[18]);
				fp += 4;
				writeInt(fp, RoleController.allStats[19]);
				fp += 4;
				writeInt(fp, RoleController.allStats[20]);
				fp += 4;
				writeInt(fp, RoleController.allStats[21]);
				fp += 4;
				writeInt(fp, RoleController.allStats[22]);
				fp += 4;

				// each value is stored as a sign byte followed by its magnitude
				for (int i = 0; i < 8; i++)
				{
					// Example: itemId 7 writes 1 then 7; itemId -3 writes 0 then 3; itemId 0 also
					// takes the else branch and writes 0 then 0, which reads back as 0.
					if (MenuScreen.equipSlots[i].itemId > 0)
					{
						buffer[fp] = 1;
						fp++;
						writeInt(fp, MenuScreen.equipSlots[i].itemId);
						fp += 4;
					}
					else
					{
						buffer[fp] = 0;
						fp++;
						writeInt(fp, -MenuScreen.equipSlots[i].itemId);
						fp += 4;
					}
					if (MenuScreen.equipSlots[i].attr > 0)
					{
						buffer[fp] = 1;
						fp++;
						writeInt(fp, MenuScreen.equipSlots[i].attr);
						fp += 4;
					}
					else
					{
						buffer[fp] = 0;
						fp++;
						writeInt(fp, -MenuScreen.equipSlots[i].attr);
						fp += 4;
					}
					if (MenuScreen.equipSlots[i].grade > 0)
					{
						buffer[fp] = 1;
						fp++;
						writeInt(fp, MenuScreen.equipSlots[i].grade);
						fp += 4;
					}
					else
					{
						buffer[fp] = 0;
						fp++;
						writeInt(fp, -MenuScreen.equipSlots[i].grade);
						fp += 4;
					}
				}

				writeInt(fp, RoleController.allStats[0]);
				fp += 4;

				buffer[fp] = MenuScreen.forgeSlots[0];
				fp += 1;
				buffer[fp] = MenuScreen.forgeSlots[1];
				fp += 1;
				buffer[fp] = MenuScreen.forgeSlots[2];
				fp += 1;
				buffer[fp] = MenuScreen.forgeSlots[3];
				fp += 1;
				buffer[fp] = MenuScreen.tradeStep;
				fp += 1;
				writeInt(fp, GameScreen.levelUpCount);
				fp += 4;

				writeInt(fp, RoleController.allStats[9]);
				fp += 4;
				writeInt(fp, RoleController.allStats[10]);
				fp += 4;

				buffer[fp] = CharacterData.equipFlag0;
				fp++;
				buffer[fp] = CharacterData.equipFlag1;
				fp++;
				buffer[fp] = CharacterData.equipFlag2;
				fp++;
				buffer[fp] = CharacterData.equipFlag3;
				fp++;
				buffer[fp] = CharacterData.equipFlag4;
				fp++;
				buffer[fp] = CharacterData.equipFlag5;
				fp++;
				buffer[fp] = GameScreen.autoMode;
				fp++;
				// The count is written before the entries so the reader knows how many 15-byte
				// triples follow.
				writeInt(fp, CharacterData.items.size());
				fp += 4;

				for (int i = 0; i < CharacterData.items.size(); i++)
				{
					if (((CharacterSlot) CharacterData.items.elementAt(i)).itemId > 0)
					{
						buffer[fp] = 1;
						fp++;
						writeInt(fp, ((CharacterSlot) CharacterData.items.elementAt(i)).itemId);
						fp += 4;
					}
					else
					{
						buffer[fp] = 0;
						fp++;
						writeInt(fp, -((CharacterSlot) CharacterData.items.elementAt(i)).itemId);
						fp += 4;
					}
					if (((CharacterSlot) CharacterData.items.elementAt(i)).attr > 0)
					{
						buffer[fp] = 1;
						fp++;
						writeInt(fp, ((CharacterSlot) CharacterData.items.elementAt(i)).attr);
						fp += 4;
					}
					else
					{
						buffer[fp] = 0;
						fp++;
						writeInt(fp, -((CharacterSlot) CharacterData.items.elementAt(i)).attr);
						fp += 4;
					}
					if (((CharacterSlot) CharacterData.items.elementAt(i)).grade > 0)
					{
						buffer[fp] = 1;
						fp++;
						writeInt(fp, ((CharacterSlot) CharacterData.items.elementAt(i)).grade);
						fp += 4;
					}
					else
					{
						buffer[fp] = 0;
						fp++;
						writeInt(fp, -((CharacterSlot) CharacterData.items.elementAt(i)).grade);
						fp += 4;
					}
				}
                
				// An empty store gets a new record; otherwise record 1 is replaced in full by the
				// fp bytes just written, so a shorter save leaves no old bytes behind.
				if (playerStore.getNumRecords() == 0)
				{
					playerStore.addRecord(buffer, 0, fp);
				}
				else
				{
					playerStore.setRecord(1, buffer, 0, fp);
				}
			}
			else
			{
				// From here buffer is the stored record's array, so every read must stay within
				// the length that was saved.
				buffer = playerStore.getRecord(1);
                
                
                GameScreen.currentZone = readInt(fp);
                fp += 4;
				RoleController.originX = readInt(fp);
				fp += 4;
				RoleController.originY = readInt(fp);
				fp += 4;
                
				RoleController.gold = readInt(fp);
				fp += 4;
                
				RoleController.allStats[11] = readInt(fp);
				fp += 4;
				CharacterData.questStage = readInt(fp);
				fp += 4;
				CharacterData.questIndex = readInt(fp);
				fp += 4;
                
				RoleController.allStats[17] = readInt(fp);
				fp += 4;
				RoleController.allStats[18] = readInt(fp);
				fp += 4;
				RoleController.allStats[19] = readInt(fp);
				fp += 4;
				RoleController.allStats[20] = readInt(fp);
				fp += 4;
				RoleController.allStats[21] = readInt(fp);
				fp += 4;
				RoleController.allStats[22] = readInt(fp);
				fp += 4;
                
				for (int i = 0; i < 8; i++)
				{
					// Any marker other than 1 takes the negative branch, mirroring the writer,
					// which emits 0 for zero and negative values alike.
					if (buffer[fp] == 1)
					{
						fp++;
						MenuScreen.equipSlots[i].itemId = readInt(fp);
					}
					else
					{
						fp++;
						MenuScreen.equipSlots[i].itemId = -readInt(fp);
					}
					fp += 4;
					if (buffer[fp] == 1)
					{
						fp++;
						MenuScreen.equipSlots[i].attr = readInt(fp);
					}
					else
					{
						fp++;
						MenuScreen.equipSlots[i].attr = -readInt(fp);
					}
					fp += 4;
					if (buffer[fp] == 1)
					{
						fp++;
						MenuScreen.equipSlots[i].grade = readInt(fp);
					}
					else
					{
						fp++;
						MenuScreen.equipSlots[i].grade = -readInt(fp);
					}
					fp += 4;
				}
                
				RoleController.allStats[0] = readInt(fp);
				fp += 4;
                
				MenuScreen.forgeSlots[0] = buffer[fp];
				fp += 1;
				MenuScreen.forgeSlots[1] = buffer[fp];
				fp += 1;
				MenuScreen.forgeSlots[2] = buffer[fp];
				fp += 1;
				MenuScreen.forgeSlots[3] = buffer[fp];
				fp += 1;
				MenuScreen.tradeStep = buffer[fp];
				fp += 1;
				GameScreen.levelUpCount = readInt(fp);
				fp += 4;
                
				RoleController.allStats[9] = readInt(fp);
				fp += 4;
				RoleController.allStats[10] = readInt(fp);
				fp += 4;
                
				CharacterData.equipFlag0 = buffer[fp];
				fp++;
				CharacterData.equipFlag1 = buffer[fp];
				fp++;
				CharacterData.equipFlag2 = buffer[fp];
				fp++;
				CharacterData.equipFlag3 = buffer[fp];
				fp++;
				CharacterData.equipFlag4 = buffer[fp];
				fp++;
				CharacterData.equipFlag5 = buffer[fp];
				fp++;
				GameScreen.autoMode = buffer[fp];
				fp++;
                
				int sz = readInt(fp);
				fp += 4;

				// The list is cleared before refilling so loaded items replace, rather than append
				// to, whatever was in memory.
				CharacterData.items.removeAllElements();
				for (int i = 0; i < sz; i++)
				{
					CharacterSlot d = new CharacterSlot();
					if (buffer[fp] == 1)
					{
						fp++;
						d.itemId = readInt(fp);
					}
					else
					{
						fp++;
						d.itemId = -readInt(fp);
					}
					fp += 4;
					if (buffer[fp] == 1)
					{
						fp++;
						d.attr = readInt(fp);
					}
					else
					{
						fp++;
						d.attr = -readInt(fp);
					}
					fp += 4;
					if (buffer[fp] == 1)
					{
						fp++;
						d.grade = readInt(fp);
					}
					else
					{
						fp++;
						d.grade = -readInt(fp);
					}
					fp += 4;

					CharacterData.items.addElement(d);
				}
			}
		}
		catch (RecordStoreFullException e1)
		{
			e1.printStackTrace();
		}
		catch (RecordStoreNotFoundException e2)
		{
			e2.printStackTrace();
		}
		catch (RecordStoreException e3)
		{
			e3.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs after a save, a load or a failure alike; if the open failed, playerStore
				// still holds its previous value, and any exception from closing it is swallowed.
				playerStore.closeRecordStore();
			}
			catch (Exception e4)
			{
			}
		}
	}

	// little-endian read; only the low 4 bits of the highest byte are kept
	int readInt(int fp)
	{
		int result = 0;
		// Bytes 04 03 02 01 at fp give 0x01020304: the highest byte is shifted in first and the
		// lowest byte last.
		result = (result << 8) | (buffer[3 + fp] & 0x0F);
		result = (result << 8) | (buffer[2 + fp] & 0xFF);
		result = (result << 8) | (buffer[1 + fp] & 0xFF);
		result = (result << 8) | (buffer[0 + fp] & 0xFF);
		return result;
	}

	/**
	 * Writes amount as four bytes, lowest first, so 0x01020304 becomes 04 03 02 01 at fp through
	 * fp+3; the caller must advance fp by 4 afterwards.
	 */
	private void writeInt(int fp, int amount)
	{
		for (int t = fp; t < fp + 4; t++)
		{
			buffer[t] = (byte) ((amount >> (8 * (t - fp))) & 0xFF);
		}
	}
    
	/**
	 * Same as syncPlayerRecord(false): loads when a save exists, otherwise writes the current
	 * state as the first save.
	 */
	public void load()
	{
		syncPlayerRecord(false);
	}
}
