// Stand-in for the phone's Siemens API (com.siemens.mp.media), which no registry serves:
// opens a bundled sound file and hands it on to the host's javax.microedition.media.
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public class Manager
{
  public static Player createPlayer(String name) throws IOException, MediaException
  {
    return createPlayer(name, "device://midi");
  }

  // The device names what plays the file; the host plays all of them with its MIDI player.
  public static Player createPlayer(String name, String device) throws IOException, MediaException
  {
    InputStream stream = Manager.class.getResourceAsStream(name.startsWith("/") ? name : "/".concat(name));
    return new Player(javax.microedition.media.Manager.createPlayer(stream, "audio/midi"));
  }
}
