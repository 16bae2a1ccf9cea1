/*
 * Mocks an ArrayList over a caller-supplied array, keeping its own element array and size instead
 * of the storage inherited from ArrayList. Index access, add, remove, set and the bulk adds work
 * on that array directly. Iteration, equality, hashing, sorting and the predicate-based removals
 * go through view(), an AbstractList wrapper over those same methods. The array grows only to the
 * exact capacity asked for.
 */
package jtest.mocks.java.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class ArrayListMock extends ArrayList{
      private Object[] _elementData;
      private int _size;

    /**
     * Adopts the given array without copying and counts every slot as an element, so set writes
     * through to the caller's array until a growth replaces it; a null array throws.
     */
    public ArrayListMock(Object[] values)
    { 
        _elementData = values;
        _size = values.length;
    }

    public Object get(int index)
    { checkIndex(index); 
      return _elementData[index]; 
    }

    public int size()
    { return _size; 
    }

    public boolean isEmpty()
    { return _size == 0;
    }

    public Object set(int index, Object element)
    { checkIndex(index); 
      Object old_element = _elementData[index];
      _elementData[index] = element; 
      return old_element; 
    }

    /**
     * index may equal size, which appends. For size 3 and add(1, x), the elements at 1 and 2 shift
     * to 2 and 3, x goes into slot 1 and size becomes 4.
     */
    public void add(int index, Object element)
    {
        if ((index > _size) || (index < 0)) 
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+_size); 
      
        ensureCapacity(_size+1); 
        System.arraycopy(_elementData, index, _elementData, index + 1, _size - index); 
        _elementData[index] = element; 
        _size++;
    }

    /**
     * An add straight after construction always reallocates, since the adopted array is full.
     */
    public boolean add(Object o) 
    {
        ensureCapacity(_size + 1);
        _elementData[_size++] = o; 
        return true;
    }    

    /**
     * For size 4 and remove(1), num_moved is 2, so slots 2 and 3 move to 1 and 2; slot 3 is then
     * cleared as size drops to 3.
     */
    public Object remove(int index) 
    {
        checkIndex(index); 
        Object old_element = _elementData[index]; 

         int num_moved = _size - index - 1; 
         if (num_moved > 0) 
             System.arraycopy(_elementData, index+1, _elementData, index, num_moved); 
         _elementData[--_size] = null; 
         return old_element;
    }    

  private void checkIndex(int index) 
  { if (index >= _size || index < 0) 
    throw new IndexOutOfBoundsException("Index: "+index+", Size: "+_size);
  }

    /**
     * Grows to exactly the requested capacity with no headroom, so each append past the end copies
     * the whole array; an array of length 3 becomes length 4 on add.
     */
    public void ensureCapacity(int capacity)
    {
        int current_capacity = _elementData.length;
        if (capacity > current_capacity) { 
            Object[] old_values = _elementData; 
            _elementData = new Object[capacity]; 
            System.arraycopy(old_values, 0, _elementData, 0, _size); 
        } 
    }

    public void trimToSize(){ int oldCapacity = _elementData.length; if (_size < oldCapacity) { Object[] oldData = _elementData; _elementData = new Object[_size]; System.arraycopy(oldData, 0, _elementData, 0, _size); } }
    /**
     * Null is matched by identity and other values by elem.equals, so equals runs on the argument,
     * not the stored element; -1 when absent.
     */
    public int indexOf(Object elem){ if (elem == null) { for (int i = 0; i < _size; i++) if (_elementData[i]==null) return i; } else { for (int i = 0; i < _size; i++) if (elem.equals(_elementData[i])) return i; } return -1; }
    public int lastIndexOf(Object elem){ if (elem == null) { for (int i = _size-1; i >= 0; i--) if (_elementData[i]==null) return i; } else { for (int i = _size-1; i >= 0; i--) if (elem.equals(_elementData[i])) return i; } return -1; }
    /**
     * super.clone copies field references, so the array is replaced with a size-length copy to
     * keep the two lists from sharing storage.
     */
    public Object clone() { ArrayListMock v = (ArrayListMock) super.clone(); v._elementData = new Object[_size]; System.arraycopy(_elementData, 0, v._elementData, 0, _size); v.modCount = 0; return v; }
    public Object[] toArray() { Object[] result = new Object[_size]; System.arraycopy(_elementData, 0, result, 0, _size); return result; }
   /**
    * A too-small array is replaced by a new one of the same component type; in a larger array the
    * slot after the last element is set to null.
    */
   public Object[] toArray(Object a[]) { if (a.length < _size) a = (Object[])java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), _size); System.arraycopy(_elementData, 0, a, 0, _size); if (a.length > _size) a[_size] = null; return a; }

    /**
     * Keeps the current capacity and nulls only the used slots.
     */
    public void clear() 
    { 
        for (int i = 0; i < _size; i++) 
            _elementData[i] = null; 
        _size = 0;
    }

    /**
     * ArrayList's own forms of the methods below read its private storage, so they go through
     * an AbstractList over this mock's get, size, set, add and remove(int) instead.
     */
    private List view()
    { return new AbstractList() {
          public Object get(int index) { return ArrayListMock.this.get(index); }
          public int size() { return _size; }
          public Object set(int index, Object element) { return ArrayListMock.this.set(index, element); }
          public void add(int index, Object element) { ArrayListMock.this.add(index, element); }
          public Object remove(int index) { return ArrayListMock.this.remove(index); }
      };
    }

    /**
     * Each call builds a fresh view, so removals and sets made through the iterator reach this
     * class's remove(int) and set.
     */
    public Iterator iterator() { return view().iterator(); }
    public ListIterator listIterator() { return view().listIterator(); }
    public ListIterator listIterator(int index) { return view().listIterator(index); }
    public List subList(int fromIndex, int toIndex) { return view().subList(fromIndex, toIndex); }
    public boolean equals(Object o) { return view().equals(o); }
    public int hashCode() { return view().hashCode(); }
    public boolean remove(Object o) { return view().remove(o); }
    public void sort(Comparator c) { view().sort(c); }
    public void forEach(Consumer action) { view().forEach(action); }
    public Spliterator spliterator() { return view().spliterator(); }
    public boolean removeAll(Collection c) { return view().removeAll(c); }
    public boolean retainAll(Collection c) { return view().retainAll(c); }
    public boolean removeIf(Predicate filter) { return view().removeIf(filter); }
    public void replaceAll(UnaryOperator operator) { view().replaceAll(operator); }

    /**
     * c is copied with toArray before growing, so adding the list to itself copies its old
     * contents; returns true only if c had elements.
     */
    public boolean addAll(Collection c)
    { Object[] a = c.toArray();
      int numNew = a.length;
      ensureCapacity(_size + numNew);
      System.arraycopy(a, 0, _elementData, _size, numNew);
      _size += numNew; return numNew != 0;
    }

    /**
     * For size 3, index 1 and two new elements, the two elements from slot 1 move to slots 3 and
     * 4, then the new ones fill slots 1 and 2.
     */
    public boolean addAll(int index, Collection c)
   { if (index > _size || index < 0) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + _size);
     Object[] a = c.toArray();
     int numNew = a.length;
     ensureCapacity(_size + numNew);
      int numMoved = _size - index; if (numMoved > 0) System.arraycopy(_elementData, index, _elementData, index + numNew, numMoved);
      System.arraycopy(a, 0, _elementData, index, numNew);
      _size += numNew; return numNew != 0;
  }

  /**
   * For size 5 and range 1 to 3, slots 3 and 4 move to 1 and 2, then slots 4 and 3 are nulled
   * until size is 3.
   */
  protected void removeRange(int fromIndex, int toIndex)
  { modCount++;
    int numMoved = _size - toIndex;
    System.arraycopy(_elementData, toIndex, _elementData, fromIndex, numMoved);
    // Let gc do its work
    int newSize = _size - (toIndex-fromIndex);
    while (_size != newSize) _elementData[--_size] = null;
  }

    /**
     * After the default fields, writes the array's capacity and then the first _size elements;
     * readObject reads them back in that order into a new array of the recorded capacity.
     */
    private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException { s.defaultWriteObject(); s.writeInt(_elementData.length); for (int i=0; i<_size; i++) s.writeObject(_elementData[i]);}
    private void readObject(java.io.ObjectInputStream s) throws java.io.IOException, ClassNotFoundException { s.defaultReadObject(); int arrayLength = s.readInt(); _elementData = new Object[arrayLength]; for (int i=0; i<_size; i++) _elementData[i] = s.readObject(); }


}
