package fr.ralvilia.imageprocessing.utils;

import fr.ralvilia.imageprocessing.core.Image;

import java.util.ArrayList;

/**
 *
 *  Classe d'historique des recettes
 *
 */

public class History
{
    private ArrayList<String> ALGOList;
    private Image original;
    /**
     * Number of applied entries: 0 means the original image. Entries at or beyond this index are
     * redo steps.
     */
    private int positionPointer;

    public int getSize(){ return ALGOList.size();}
    public Image getOriginal()
    {
        return original;
    }
    public int getPositionPointer() { return positionPointer;}

    public History(Image original)
    {
        this.original = original;
        ALGOList = new ArrayList<>();
        positionPointer = 0;
    }

    /**
     * _index must lie between 0 and getSize(), or subList throws.
     */
    public String[] getAlgoFromOriginToIndex(int _index)
    {
        //création de la liste des algorithmes à appliquer pour une reconstruction de l'image à un index donné
        String[] alg = new String[_index];
        ALGOList.subList(0, _index).toArray(alg);
        return alg;
    }

    /**
     * Requires positionPointer <= _index <= getSize(). For example, pointer 2 and index 5 give
     * entries 2, 3 and 4.
     */
    public String[] getAlgoFromCurrentToIndex(int _index)
    {
        //création de la liste des algorithmes à appliquer pour une reconstruction de l'image au delà d'un index donné
        String[] alg = new String[_index - positionPointer];
        ALGOList.subList(positionPointer, _index).toArray(alg);
        return alg;
    }

    public String getLastAlgo()
    {
        return !ALGOList.isEmpty() ? ALGOList.get(ALGOList.size()-1) : null;
    }

    /**
     * Adding after backTo drops every redo entry past the pointer before appending.
     */
    public void add(String _algo)
    {
        //ajout d'un élément à l'historique en enlevant les éléments au-delà du pointeur
        ALGOList.subList(positionPointer, ALGOList.size()).clear();
        //l'élément est l'algorithme a appliqué à l'image
        ALGOList.add(_algo);
        //le pointeur est dans une version ultérieur d'image par rapport à l'originale
        ++positionPointer;
    }

    /**
     * The old original's bitmap is recycled, so nobody may still draw it. The new image must not
     * share that bitmap.
     */
    public void considerNewOrigin(Image _new_original)
    {
        //cas de l'ajout d'une nouvelle originale, on réinitialise l'historique
        ALGOList.clear();
        //suppression de la mémoire de l'image de base
        original.getBmp().recycle();
        original = null;
        //réinitialise le pointeur
        positionPointer = 0;
        //change la version originale de l'image
        original = _new_original;
    }

    /**
     * No bounds check: _position must stay within 0..getSize() for the other methods to work.
     */
    public void backTo(int _position)
    {
        //gère le déplacement dans l'historique
        positionPointer = _position;
    }
}
