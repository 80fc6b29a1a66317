import java.io.UnsupportedEncodingException;

// Класс для представления таблицы значений, загружаемых из файла формата CSV
public final class CsvTable {
  // Двумерный массив для хранения значений таблицы
  private String[][] cells = null;

  // Загружает файл и разбирает его содержимое в таблицу
  public final void parse(final String filename) {
    // Считываем данные из файла
    String filedata = null;
    try {
      // Файл декодируется как UTF-8; последняя строка без перевода строки получает его
      filedata = new String(ResourceLoader.readResourceBytes(filename), "UTF-8");
      // Rows end only at '\r', so a final row with no line ending gets "\r\n" appended so that it
      // is counted and stored.
      if (filedata.length() > 0 && !filedata.endsWith("\n")) filedata = filedata.concat("\r\n");
    } catch (UnsupportedEncodingException uee) {
        new StringBuffer().append("Unsupported encoding in file: ").append(uee.getMessage()).toString();
    }
    // Определяем количество строк и столбцов (количество столбцов не обязано быть одинаковым в каждой строке)
    int rows = 0;
    // A row with no commas still has one cell.
    int cols = 1;
    int maxcols = 0;
    int prevcols = 0;
    for (int i = 0; i < filedata.length(); i++) {
      if (filedata.charAt(i) == ',') {
        cols++;
      } else if (filedata.charAt(i) == '\r') {
        // Every row gets maxcols cells, so shorter rows keep null in their trailing columns. For
        // example, "a,b\r\nc\r\n" gives 2 rows of 2 cells, and cells[1][1] is null.
        maxcols = Math.max(maxcols, Math.max(cols, prevcols));
        prevcols = cols;
        cols = 1;
        // The character after '\r' is taken to be '\n' and skipped. A bare '\n' stays inside a
        // cell.
        i++; // Пропускаем \r и \n
        rows++;
      }
    }
    // Создаём таблицу с размерами, достаточными для хранения всех значений
    cells = new String[rows][];
    for (int i = 0; i < cells.length; i++) {
      cells[i] = new String[maxcols];
    }
    // Вторичный проход заполняет каждую ячейку значением
    int row = 0;
    int col = 0;
    int substart = 0;
    String curstring = null;
    // Извлекаем значения
    for (int i = 0; i < filedata.length(); i++) {
      if (filedata.charAt(i) == ',') {
        // Quotes are not tracked, so a comma between quotes still splits the cell.
        curstring = filedata.substring(substart, i); // Кавычки будут удаляться в специальном методе ниже
        cells[row][col] = unquote(curstring);
        substart = i + 1; // Начинаем следующую подстроку после запятой
        col++;
      } else if (filedata.charAt(i) == '\r') {
        curstring = filedata.substring(substart, i);
        cells[row][col] = unquote(curstring);
        i++; // Пропускаем \r\n
        substart = i + 1;
        col = 0;
        row++;
      }
    }
  }

  // Удаляет окружающие кавычки вокруг строки, если необходимо
  private static String unquote(String incoming) {
    // Removes at most one quote from each end, each end checked on its own. "\"a" becomes "a".
    if (incoming.startsWith("\"")) {
      incoming = incoming.substring(1);
    }
    if (incoming.endsWith("\"")) {
      incoming = incoming.substring(0, incoming.length() - 1);
    }
    return incoming;
  }

  // Возвращает количество строк в таблице
  public final int getRowCount() {
    return cells.length;
  }

  // Возвращает значение по указанной координате
  public final String getCell(int row, int col) {
    return cells[row][col];
  }
}
