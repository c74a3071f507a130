/*
 * Models one practice note by its letter name, octave, number and accidental, along with timing,
 * hint and play-date values that are only stored and returned here. Equality and hashing depend
 * only on the note number and accidental. noteNamesWithOctave turns the note into a set of labels
 * that holds its own spelling and one enharmonic spelling. isSameNoteAsTuner checks a
 * slash-separated tuner reading against that set, and getCustomDeepCopy clones a note through Java
 * serialization.
 */
package com.zenletor.noteflash2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class MusicNote implements Serializable{

    /**
     * Accidental that is shown after the letter name; new notes start as natural.
     */
    public enum Notetype {
        Notetypenatural,
        Notetypeflat,
        Notetypesharp
    };


    private String noteName;
    private int octave;
    /**
     * This field and notetype together decide equality, so octave and name play no part in it.
     */
    private int notenumber;
    private Notetype notetype = Notetype.Notetypenatural;
    private long timeToPlay;
    private boolean checkIfPlayedWithHintOn;
    private long datePlayed;


    public String getNoteName() {
        return noteName;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public int getOctave() {
        return octave;
    }

    public void setOctave(int octave) {
        this.octave = octave;
    }

    public int getNotenumber() {
        return notenumber;
    }

    public void setNotenumber(int notenumber) {
        this.notenumber = notenumber;
    }

    public Notetype getNotetype() {
        return notetype;
    }

    public void setNotetype(Notetype notetype) {
        this.notetype = notetype;
    }


    public long getTimeToPlay() {
        return timeToPlay;
    }

    public void setTimeToPlay(long timeToPlay) {
        this.timeToPlay = timeToPlay;
    }

    public boolean isCheckIfPlayedWithHintOn() {
        return checkIfPlayedWithHintOn;
    }

    public void setCheckIfPlayedWithHintOn(boolean checkIfPlayedWithHintOn) {
        this.checkIfPlayedWithHintOn = checkIfPlayedWithHintOn;
    }

    public long getDatePlayed() {
        return datePlayed;
    }

    public void setDatePlayed(long datePlayed) {
        this.datePlayed = datePlayed;
    }

    /**
     * Two notes are equal when their number and accidental match, even if their names or octaves
     * differ.
     */
    @Override
    public boolean equals(Object other){
        if(other instanceof MusicNote){
            MusicNote otherNote = (MusicNote)other;
            if(otherNote.getNotenumber()==notenumber && otherNote.getNotetype()==notetype) {
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * Returns only the number, which keeps equal notes, whose numbers always match, in the same
     * hash bucket.
     */
    @Override
    public int hashCode(){
        return notenumber;
    }

    /**
     * Each slash-separated part of the reading is trimmed and the second argument is appended to
     * it. For example, "C♯ / D♭" with 4 gives "C♯4" and "D♭4", and the method returns true as soon
     * as either label is in noteNamesWithOctave. An empty reading gives one empty part and so one
     * label.
     */
    public boolean isSameNoteAsTuner(String currentNote,long notenumber){
         String[] notes = currentNote.split("/");
         Set<String> possibleMatches = this.noteNamesWithOctave();
        for (String string:notes) {
            String tunerNoteWithOctave = string.trim()+notenumber;
            if(possibleMatches.contains(tunerNoteWithOctave)){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one display label: the letter name, then the Unicode flat or sharp sign unless the
     * note is natural, then the octave.
     */
    public String singleNoteNameWithOctave(){
        HashSet<String> noteNamesArray = new HashSet<>();
        switch (notetype){
            case Notetypenatural: {
                return noteName + octave;
            }
            case Notetypeflat: {
                return noteName + '\u266D' + octave;

            }
            case Notetypesharp: {
                return noteName + '\u266F' + octave;
            }
        }
        return noteName + octave;
    }

    /**
     * noteName must be non-null, because it is compared with equals. Every case adds the note's
     * own label and then one enharmonic spelling, so the set holds two entries.
     */
    public Set<String> noteNamesWithOctave(){
        Set<String> noteNamesArray = new HashSet<>();
        switch (notetype){
            case Notetypenatural: {
                noteNamesArray.add(noteName + octave);
                // Crossing a B/C boundary moves the octave. For example, natural C4 gives {"C4",
                // "B♯3"} and natural B4 gives {"B4", "C♭5"}.
                if(noteName.equals("C")){ //add B#
                    noteNamesArray.add("B" + '\u266F'+ (octave-1));
                }else if(noteName.equals("F")){
                    noteNamesArray.add("E" + '\u266F'+ octave);
                }else if(noteName.equals("B")){
                    noteNamesArray.add("C"+'\u266D' + (octave+1));
                }else if(noteName.equals("E")){
                    noteNamesArray.add("F"+'\u266D' + octave);
                }
            }
            break;

            // Flat C4 gives {"C♭4", "B3"}, and flat D4 gives {"D♭4", "C♯4"} through prevNote.
            case Notetypeflat: {
                noteNamesArray.add(noteName + '\u266D' + octave);
                if(noteName.equals("C")){ //add B
                    noteNamesArray.add(prevNote(noteName) + (octave-1));
                }else if(noteName.equals("F")){
                    noteNamesArray.add(prevNote(noteName) + octave);
                }else{
                    noteNamesArray.add(prevNote(noteName) + '\u266F' + octave);
                }
            }
            break;

            case Notetypesharp: {
            noteNamesArray.add(noteName + '\u266F' + octave);
                // Sharp B3 gives {"B♯3", "C4"}, and sharp E4 gives {"E♯4", "F4"}.
                if(noteName.equals("B")){ //add enharmonic
                    noteNamesArray.add(nextNote(noteName) + (octave+1));
                }else if(noteName.equals("E")){
                    noteNamesArray.add(nextNote(noteName) + octave);
                }else{
                    noteNamesArray.add(nextNote(noteName) + '\u266D' + octave);
                }
            }
            break;
        }

        return noteNamesArray;
    }

    /**
     * Steps forward one letter and wraps G to A. Any string other than A to G is returned
     * unchanged.
     */
    private String nextNote(String note){
        if(note.equals("A")){
            return "B";
        }else if(note.equals("B")){
            return "C";
        }else if(note.equals("C")){
            return "D";
        }else if(note.equals("D")){
            return "E";
        }else if(note.equals("E")){
            return "F";
        }else if(note.equals("F")){
            return "G";
        }else if(note.equals("G")){
            return "A";
        }else{
            return note;
        }
    }

    /**
     * Steps back one letter and wraps A to G. Any string other than A to G is returned unchanged.
     */
    private String prevNote(String note){
        if(note.equals("A")){
            return "G";
        }else if(note.equals("B")){
            return "A";
        }else if(note.equals("C")){
            return "B";
        }else if(note.equals("D")){
            return "C";
        }else if(note.equals("E")){
            return "D";
        }else if(note.equals("F")){
            return "E";
        }else if(note.equals("G")){
            return "F";
        }else{
            return note;
        }
    }

    /**
     * Writes the note to a byte array and reads it back, so the copy shares no field objects with
     * the original.
     */
    public static MusicNote getCustomDeepCopy(MusicNote note){
        MusicNote newNote = null;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream( bos);
            oos.writeObject(note);
            oos.flush();
            oos.close();
            bos.close();
            byte[] byteData = bos.toByteArray();

            ByteArrayInputStream bis = new ByteArrayInputStream(byteData);
            newNote = (MusicNote) new ObjectInputStream(bis).readObject();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return newNote;
    }

}
