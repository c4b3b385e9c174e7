/*
 * Carries one lookup's input and results: callers set number and mapId, and the finders fill
 * length, position, destination, zone, levels and relevance.
 */
package seltevo.billing.server.tariff.voice.calc;

public class ZoneDestFindRequest
{
    public static final int SET_DEST = 1;
    public static final int SET_ZONE = 2;

    public int whatSet;
    public String number;
    public int mapId;
    public int numberLength;
    public int currentPosition;
    public int destId;
    public int zoneId;
    public int startLevel;
    public int endLevel;
    public int relevance;
}
