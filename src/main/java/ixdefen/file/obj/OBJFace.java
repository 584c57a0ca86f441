/*
 * Holds the vertex references, and optionally the texture-coordinate references, of one triangle
 * or quad, and writes them as an OBJ "f" line built from each object's getNumber. For example,
 * vertices 1, 2 and 3 with textures 4, 5 and 6 give "f 1/4 2/5 3/6", and a quad 1 2 3 4 without
 * textures gives "f 1 2 3 4".
 */
package ixdefen.file.obj;

import java.io.PrintStream;

/**
 * OBJFile用のface(面)を構築するクラス
 */
public class OBJFace
{
    private OBJVertex vertex0;
    private OBJVertex vertex1;
    private OBJVertex vertex2;
    private OBJVertex vertex3;//４点からなるポリゴン用

    private OBJTexture2f texture0;
    private OBJTexture2f texture1;
    private OBJTexture2f texture2;

    public OBJFace(OBJVertex v0, OBJVertex v1, OBJVertex v2)
    {
        this.vertex0 = v0;
        this.vertex1 = v1;
        this.vertex2 = v2;
    }

    public OBJFace(OBJVertex v0, OBJVertex v1, OBJVertex v2, 
            OBJTexture2f tex0, OBJTexture2f tex1, OBJTexture2f tex2)
    {
        this.vertex0 = v0;
        this.vertex1 = v1;
        this.vertex2 = v2;
        this.texture0 = tex0;
        this.texture1 = tex1;
        this.texture2 = tex2;        
    }

    public OBJFace(OBJVertex v0, OBJVertex v1, OBJVertex v2, OBJVertex v3)
    {
        this.vertex0 = v0;
        this.vertex1 = v1;
        this.vertex2 = v2;
        this.vertex3 = v3;
    }

    /**
     * 面をf行としてストリームに出力します。
     * @param printStream
     */
    final void writeToObj(PrintStream printStream) 
    {
        // vertex0 to vertex2 must be non-null. Each texture index is appended after a slash only
        // when that texture is set.
        String str = "f " + vertex0.getNumber();
        if(texture0 != null)str = str + "/" + texture0.getNumber();
        str += " ";
        str += vertex1.getNumber();
        if(texture1 != null)str = str + "/" + texture1.getNumber();
        str += " ";
        str += vertex2.getNumber();
        if(texture2 != null)str = str + "/" + texture2.getNumber();
        // The fourth vertex is written without a texture index, and no constructor sets both a
        // fourth vertex and textures.
        if(vertex3 != null)str = str + " " + vertex3.getNumber();
        printStream.println(str);
    }
}
