// Stand-in for the phone's Siemens API (com.siemens.mp.media), which no registry serves:
// an object that hands out controls by name.
package com.siemens.mp.media;

public interface Controllable
{
  Object getControl(String name);
}
