/*
 * Turns arrays into readable text for display. getArrayDimension and getType read the class name
 * that an array's default toString begins with, such as "[[I@..." for int[][], to count dimensions
 * and find the element type code. arrayToString formats one row as tab-separated values in
 * brackets, and arrayToObject applies it to each row of a two-dimensional array and also reports
 * the array's size. traverseArray recurses through nested arrays of any depth and prints each
 * innermost one on its own line via Arrays.toString.
 */
package com.selvelix.jingyingquanzi.utils;

import android.util.Pair;

import java.util.Arrays;

/**
 * 判读是否是基础类型数组，并将其转换为一个可以展示的字符串
 */
final class ArrayUtil {

    /**
     * 获得数组的维数
     *
     * @param objects 带转换的数组对象
     * @return 返回数组的维数
     */
    public static int getArrayDimension(Object objects) {
        // Counts the leading '[' characters of the default toString, which for an array starts
        // with its class name; e.g. new int[2][3] gives "[[I@..." and so 2. A non-array yields 0
        // unless its own toString begins with '['. A null argument throws NullPointerException.
        int d = 0;
        String str = objects.toString();
        for (int i = 0; i < str.length(); i++) {
            char tempC = str.charAt(i);
            if (tempC == '[') {
                d++;
            } else {
                // Stops at the first other character, the element type code, so only the prefix is
                // counted.
                return d;
            }
        }
        return d;
    }

    /**
     * 将Array转换为一个String
     *
     * @param object 带转换的数组对象
     * @return first为行数与列数，second为该数组的字符串，形式如：[1,\t2,\t3]\n[4,\t5,\t6]\n
     */
    public static Pair<Pair<Integer, Integer>, String> arrayToObject(Object object) {
        int xLength = 0;
        int yLength = 0;
        StringBuilder stringBuilder = new StringBuilder();
        if (object instanceof int[][]) {
            int[][] o = (int[][]) object;
            xLength = o.length;
            // The column count comes from the first row only, so for a jagged array later rows may
            // have other lengths. An empty outer array reports 0 columns without reading any row.
            yLength = xLength == 0 ? 0 : o[0].length;
            for (int[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else if (object instanceof byte[][]) {
            byte[][] o = (byte[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (byte[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else if (object instanceof short[][]) {
            short[][] o = (short[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (short[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else if (object instanceof long[][]) {
            long[][] o = (long[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (long[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else if (object instanceof float[][]) {
            float[][] o = (float[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (float[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else if (object instanceof double[][]) {
            double[][] o = (double[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (double[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else if (object instanceof boolean[][]) {
            boolean[][] o = (boolean[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (boolean[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else if (object instanceof char[][]) {
            char[][] o = (char[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (char[] tempO : o) {
                stringBuilder.append(arrayToString(tempO).second).append("\n");
            }
        } else {
            // Any other input must be an Object[][]; anything else, including any one-dimensional
            // array, throws ClassCastException here.
            Object[][] o = (Object[][]) object;
            xLength = o.length;
            yLength = xLength == 0 ? 0 : o[0].length;
            for (Object[] anO : o) {
                stringBuilder.append(arrayToString(anO).second).append("\n");
            }
        }
        // For new int[][]{{1, 2, 3}, {4, 5, 6}} this yields first = (2, 3) and second =
        // "[1,\t2,\t3]\n[4,\t5,\t6]\n", with every row ending in a newline.
        return Pair.create(
                Pair.create(xLength, yLength),
                stringBuilder.toString());
    }

    /**
     * 将Array dimension = 1 转换为一个String
     *
     * @param object 带转换的数组对象
     * @return Pair.first代表这个array的长度。second代表转换后的String
     */
    public static Pair arrayToString(Object object) {
        int length = 0;
        // Each element is written followed by ",\t", and the trailing separator is trimmed after
        // the loop.
        StringBuilder stringBuilder = new StringBuilder("[");
        if (object instanceof int[] o) {
            length = o.length;
            for (int tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else if (object instanceof byte[] o) {
            length = o.length;
            for (byte tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else if (object instanceof short[] o) {
            length = o.length;
            for (short tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else if (object instanceof long[] o) {
            length = o.length;
            for (long tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else if (object instanceof float[] o) {
            length = o.length;
            for (float tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else if (object instanceof double[] o) {
            length = o.length;
            for (double tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else if (object instanceof boolean[] o) {
            length = o.length;
            for (boolean tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else if (object instanceof char[] o) {
            length = o.length;
            for (char tempO : o) {
                stringBuilder.append(tempO).append(",\t");
            }
        } else {
            Object[] o = (Object[]) object;
            length = o.length;
            for (Object item : o) {
                // Elements of reference arrays go through SystemUtil.objectToString rather than
                // their own toString. Input that is not an Object[] throws ClassCastException at
                // the cast above.
                stringBuilder.append(SystemUtil.objectToString(item)).append(",\t");
            }
        }

        // 空数组没有末尾的",\t"可替换
        if (length > 0) {
            // Overwrites the final two characters, the last ",\t", with the closing bracket; e.g.
            // {1, 2} builds "[1,\t2,\t" and becomes "[1,\t2]", while an empty array becomes "[]".
            stringBuilder.replace(stringBuilder.length() - 2, stringBuilder.length(), "]");
        } else {
            stringBuilder.append("]");
        }
        return Pair.create(length, stringBuilder.toString());
    }

    /**
     * 判断是否为array
     *
     * @param object 判断对象
     * @return 是否为array
     */
    public static boolean isArray(Object object) {
        // Throws NullPointerException for null, since getClass is called directly on the argument.
        return object.getClass().isArray();
    }

    /**
     * 获得Array的类型
     *
     * @param object 判断对象
     * @return 如果该object为array，返回其array的类型。否则返回0
     */
    public static char getType(Object object) {
        if (isArray(object)) {
            String str = object.toString();
            // Takes the character right after the last '[', the element type code of the class
            // name: 'I' for "[[I@..." and 'L' for any reference element type such as
            // "[Ljava.lang.String;@...". Non-arrays return the zero char instead.
            return str.substring(str.lastIndexOf("[") + 1, str.lastIndexOf("[") + 2).charAt(0);
        } else {
            return (char) 0;
        }
    }

    /**
     * 递归遍历数组，将一维数组逐行追加到stringBuilder
     */
    private static void traverseArray(StringBuilder stringBuilder, Object object) {
        if (!isArray(object)) {
            // Non-array values, including ones reached inside nested arrays, are appended by
            // toString with no newline.
            stringBuilder.append(object.toString());
        } else if (getArrayDimension(object) == 1) {
            // Only the listed type codes append output; any other code leaves the builder
            // unchanged.
            switch (getType(object)) {
                case 'B':
                    stringBuilder.append(Arrays.toString((byte[]) object)).append("\n");
                    break;
                case 'S':
                    stringBuilder.append(Arrays.toString((short[]) object)).append("\n");
                    break;
                case 'I':
                    stringBuilder.append(Arrays.toString((int[]) object)).append("\n");
                    break;
                case 'J':
                    stringBuilder.append(Arrays.toString((long[]) object)).append("\n");
                    break;
                case 'F':
                    stringBuilder.append(Arrays.toString((float[]) object)).append("\n");
                    break;
                case 'D':
                    stringBuilder.append(Arrays.toString((double[]) object)).append("\n");
                    break;
                case 'Z':
                    stringBuilder.append(Arrays.toString((boolean[]) object)).append("\n");
                    break;
                case 'L':
                    stringBuilder.append(Arrays.toString((Object[]) object)).append("\n");
                    break;
            }
        } else {
            // An array of two or more dimensions is an array of arrays, so the Object[] cast holds
            // even for int[][]. Each sub-array is recursed into, so new int[][]{{1}, {2, 3}}
            // yields "[1]\n[2, 3]\n" in Arrays.toString format, unlike the tab-separated format of
            // arrayToString.
            for (int i = 0; i < ((Object[]) object).length; i++) {
                traverseArray(stringBuilder, ((Object[]) object)[i]);
            }
        }
    }

    /**
     * 返回数组的字符串表示
     */
    public static String traverseArray(Object object) {
        // Starts an empty builder and lets the recursive overload fill it.
        StringBuilder stringBuilder = new StringBuilder();
        traverseArray(stringBuilder, object);
        return stringBuilder.toString();
    }
}
