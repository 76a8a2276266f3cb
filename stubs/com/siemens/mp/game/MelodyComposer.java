// Stand-in for the phone's Siemens API (com.siemens.mp.game), which no registry serves:
// builds a melody from a tempo and (note, length) pairs.
package com.siemens.mp.game;

import java.io.ByteArrayOutputStream;

public class MelodyComposer
{
  int tempo;

  ByteArrayOutputStream notes = new ByteArrayOutputStream();

  public void setBPM(int tempo)
  {
    this.tempo = tempo;
  }

  public void appendNote(int note, int length)
  {
    notes.write(note); notes.write(length);
  }

  public Melody getMelody()
  {
    return new Melody(tempo, notes.toByteArray());
  }
}
